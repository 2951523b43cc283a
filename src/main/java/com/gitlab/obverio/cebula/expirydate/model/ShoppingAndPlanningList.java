/*
 * Keeps two linked static lists: a planning list of tracked products with a wanted amount, and a
 * shopping list that holds an item only for products whose amount is above zero. Mutators keep the
 * two in step by product name, copying name, amount and category from a planning item into a new
 * shopping item. Most shopping-list changes then rebuild a third list, the view, which is the
 * shopping list, optionally without crossed-out items, sorted. Getters return the live lists, so
 * code that edits them directly must call shoppingListItemsChanged to refresh the view.
 */
package com.gitlab.obverio.cebula.expirydate.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class ShoppingAndPlanningList {
    private static final List<PlanningListItem> planningListItems = new ArrayList<>();
    private static final List<ShoppingListItem> shoppingListItems = new ArrayList<>();
    /**
     * Rebuilt from shoppingListItems by shoppingListItemsChanged. It holds the same item objects,
     * so edits to an item show in both lists, but additions and removals appear only after a
     * rebuild.
     */
    private static final List<ShoppingListItem> shoppingListItemsView = new ArrayList<>();

    /**
     * When true, the view leaves out crossed-out items; changing the flag rebuilds the view at
     * once.
     */
    private static boolean filterOutCrossedOutItems = false;

    private static void sortPlanningList() {
        Collections.sort(planningListItems);
    }

    private static void sortShoppingList() {
        Collections.sort(shoppingListItems);
    }

    public static void filterOutCrossedOutItems(boolean _filterOutCrossedOutItems) {
        ShoppingAndPlanningList.filterOutCrossedOutItems = _filterOutCrossedOutItems;
        shoppingListItemsChanged();
    }

    public static boolean filterOutCrossedOutItems() {
        return filterOutCrossedOutItems;
    }

    public static List<PlanningListItem> getPlanningList() {
        return planningListItems;
    }

	public static List<ShoppingListItem> getShoppingList() {
		return shoppingListItems;
	}

	public static List<ShoppingListItem> getShoppingListView() {
		return shoppingListItemsView;
	}

    /**
     * Clears and refills the list in place, so holders of the list reference see the new content;
     * the view is sorted apart from the shopping list.
     */
    public static void shoppingListItemsChanged() {
        shoppingListItemsView.clear();
        shoppingListItemsView.addAll(shoppingListItems.stream()
                .filter(shoppingListItem -> {
                    if (filterOutCrossedOutItems) {
                        return !shoppingListItem.isCrossOut();
                    }
                    return true;
                })
                .collect(Collectors.toList()));
        Collections.sort(shoppingListItemsView);
    }

    public static void addIfDontExist(PlanningListItem item) {
        addIfDontExist(item, false);
    }

    /**
     * Returns false and changes nothing when a planning item with the same name exists. Only a
     * positive amount creates a shopping item, so an item added with amount 0, as importProducts
     * does, stays off the shopping list.
     */
    public static boolean addIfDontExist(PlanningListItem item, boolean crossOut) {
        if (findInPlanningList(item.getProductName()).isPresent()) {
            return false;
        }
        planningListItems.add(item);
        if (item.getAmount() > 0) {
            shoppingListItems.add(map(item, crossOut));
			sortShoppingList();
			shoppingListItemsChanged();
        }
        sortPlanningList();
        return true;
    }

    private static ShoppingListItem map(PlanningListItem item) {
        return map(item, false);
    }

    private static ShoppingListItem map(PlanningListItem item, boolean crossOut) {
        return new ShoppingListItem(item.getProductName(), item.getAmount(), crossOut, item.getCategory());
    }

    /**
     * An existing item goes through increase; a new one starts at amount 1 on both lists, and its
     * shopping copy is not crossed out.
     */
    public static void addWithOneAmountOrIncrease(String productName, ShoppingCategory category) {
        Optional<PlanningListItem> maybeItem = findInPlanningList(productName);
        if (maybeItem.isPresent()) {
            PlanningListItem item = maybeItem.get();
            increase(item);
        } else {
            PlanningListItem item = new PlanningListItem(productName, 1, category);
            planningListItems.add(item);
            ShoppingListItem shoppingListItem = map(item);
            shoppingListItems.add(shoppingListItem);
            shoppingListItemsChanged();
			sortPlanningList();
			sortShoppingList();
        }
    }

	public static Optional<PlanningListItem> findInPlanningList(String productName) {
		return planningListItems.stream().filter((item) -> item.getProductName().equals(productName)).findFirst();
	}

	public static Optional<ShoppingListItem> findInShoppingList(String productName) {
		return shoppingListItems.stream().filter((item) -> item.getProductName().equals(productName)).findFirst();
	}

    /**
     * The amount never drops below zero here. Going from 1 to 0 removes the shopping item; going
     * from 3 to 2 lowers the shopping amount to 2 and clears its cross-out.
     */
    public static void decrease(PlanningListItem item) {
        if (item.getAmount() <= 0) {
            return;
        }


        item.decreaseAmount();

        if (item.getAmount() == 0) {
            shoppingListItems.removeIf((i) -> i.getProductName().equals(item.getProductName()));
            shoppingListItemsChanged();
        } else {
            Optional<ShoppingListItem> maybeAnotherItem = findInShoppingList(item.getProductName());
            if (maybeAnotherItem.isPresent()) {
                ShoppingListItem anotherItem = maybeAnotherItem.get();
                anotherItem.decreaseAmount();
                anotherItem.setCrossOutToFalse();
				shoppingListItemsChanged();
            }
        }
    }

    /**
     * When no shopping item has the name, for example after the amount was 0, one is created from
     * the planning item's amount after the increase. Otherwise the shopping amount rises and the
     * item is un-crossed.
     */
    public static void increase(PlanningListItem item) {
        item.increaseAmount();

        Optional<ShoppingListItem> maybeAnotherItem = findInShoppingList(item.getProductName());
        if (maybeAnotherItem.isPresent()) {
            ShoppingListItem anotherItem = maybeAnotherItem.get();
            anotherItem.increaseAmount();
            anotherItem.setCrossOutToFalse();
            shoppingListItemsChanged();
        } else {
            shoppingListItems.add(map(item));
			sortShoppingList();
			shoppingListItemsChanged();
        }
    }

    /**
     * Does nothing while any template still carries the name, and removes only a planning item
     * whose amount is 0. Returns the removed item, or empty when nothing was removed.
     */
    public static Optional<PlanningListItem> removeByName(String productName) {
    	if (ProductsTemplates.findAnyByName(productName).isPresent()) {
    		return Optional.empty();
		}

        Optional<PlanningListItem> searchResult = planningListItems.stream()
                .filter((item) -> item.getProductName().equals(productName)).findFirst();
        if (!searchResult.isPresent()) {
            return Optional.empty();
        }
        PlanningListItem item = searchResult.get();
        if (item.getAmount() == 0) {
            planningListItems.remove(item);
            return Optional.of(item);
        }
        return Optional.empty();
    }

    /**
     * Unlike removeByName, ignores templates and amounts and clears the name from both lists.
     */
    public static void forceRemoveByName(String productName) {
        planningListItems.removeIf((item) -> {
            return item.getProductName().equals(productName);
        });
        shoppingListItems.removeIf((item) -> {
            return item.getProductName().equals(productName);
        });
        shoppingListItemsChanged();
    }

	/**
	 * A null category leaves categories untouched in both helpers.
	 */
	public static void setName(String oldProductName, String newProductName) {
		setNamePlanningList(oldProductName, newProductName, null);
		setNameShoppingList(oldProductName, newProductName, null);
	}

	public static void setNameAndCategory(String oldProductName, String newProductName, ShoppingCategory category) {
		setNamePlanningList(oldProductName, newProductName, category);
		setNameShoppingList(oldProductName, newProductName, category);
	}

	/**
	 * Renaming onto a name already on the list merges the two. For example, renaming "milk" (2)
	 * onto "whole milk" (1) leaves one "whole milk" with 3, and the old item is removed. A given
	 * category is set on the target even when the old and new names are equal.
	 */
	private static void setNameShoppingList(String oldProductName, String newProductName, ShoppingCategory category) {
		Optional<ShoppingListItem> maybeShoppingListItem = findInShoppingList(oldProductName);
		if (!maybeShoppingListItem.isPresent()) {
			return;
		}
		ShoppingListItem shoppingListItem = maybeShoppingListItem.get();

		Optional<ShoppingListItem> maybeNewOneShoppingListItem = findInShoppingList(newProductName);
		if (maybeNewOneShoppingListItem.isPresent()) {
			ShoppingListItem newOneShoppingListItem = maybeNewOneShoppingListItem.get();
			if (category != null) {
				newOneShoppingListItem.setCategory(category);
			}
			// Stops a rename to the same name from adding the item's amount to itself and then
			// removing it.
			boolean isNotTheSame = !(newOneShoppingListItem.equals(shoppingListItem));
			if (isNotTheSame) {
				newOneShoppingListItem.addAmount(shoppingListItem.getAmount());
				ShoppingAndPlanningList.shoppingListItems.remove(shoppingListItem);
			}
		} else {
			shoppingListItem.setName(newProductName);
			if (category != null) {
				shoppingListItem.setCategory(category);
			}
		}

		sortShoppingList();
		shoppingListItemsChanged();
	}

	/**
	 * Follows the same merge-or-rename steps as setNameShoppingList, but for the planning list,
	 * and does not touch the view.
	 */
	private static void setNamePlanningList(String oldProductName, String newProductName, ShoppingCategory category) {
		Optional<PlanningListItem> maybeToChange = findInPlanningList(oldProductName);
		if (!maybeToChange.isPresent()) {
			return;
		}
		PlanningListItem toChange = maybeToChange.get();

		Optional<PlanningListItem> maybeNewOne = findInPlanningList(newProductName);
		if (maybeNewOne.isPresent()) {
			PlanningListItem newOne = maybeNewOne.get();
			if (category != null) {
				newOne.setCategory(category);
			}
			boolean isNotTheSame = !(newOne.equals(toChange));
			if (isNotTheSame) {
				newOne.addAmount(toChange.getAmount());
				ShoppingAndPlanningList.planningListItems.remove(toChange);
			}
		} else {
			toChange.setName(newProductName);
			if (category != null) {
				toChange.setCategory(category);
			}
		}

		sortPlanningList();
	}

    /**
     * Sets every planning item with the name, then brings the shopping list in line. An amount of
     * 0 removes the shopping item. Otherwise an existing item gets the new amount and keeps its
     * cross-out state, or a new item is created. The crossOut and category arguments apply only to
     * a newly created shopping item.
     */
    public static void setAmountTo(String productName, int amount, boolean crossOut, ShoppingCategory category) {
        planningListItems.stream().filter((item) -> item.getProductName().equals(productName)).forEach((item) -> {
            item.setAmount(amount);
        });

        if (amount == 0) {
            shoppingListItems.removeIf((item) -> item.getProductName().equals(productName));
			shoppingListItemsChanged();
            return;
        }

        Optional<ShoppingListItem> maybeShoppingListItem = findInShoppingList(productName);
        if (maybeShoppingListItem.isPresent()) {
            ShoppingListItem shoppingListItem = maybeShoppingListItem.get();
            shoppingListItem.setAmount(amount);
        } else {
            shoppingListItems.add(new ShoppingListItem(productName, amount, crossOut, category));
			sortShoppingList();
			shoppingListItemsChanged();
        }
    }

    /**
     * Replaces the planning list in place and leaves the shopping list alone; that list is loaded
     * separately through setShoppingList.
     */
    public static void setPlanningList(List<PlanningListItem> planningList) {
        planningListItems.clear();
        planningListItems.addAll(planningList);
        sortPlanningList();
    }

    public static void setShoppingList(List<ShoppingListItem> shoppingList) {
        shoppingListItems.clear();
        shoppingListItems.addAll(shoppingList);
        sortShoppingList();
		shoppingListItemsChanged();
    }

    public static int planningListSize() {
        return planningListItems.size();
    }

    public static int shoppingListSize() {
        return shoppingListItems.size();
	}

	public static PlanningListItem getPlanningListItem(int pos) {
		return planningListItems.get(pos);
	}

	public static ShoppingListItem getShoppingListItem(int pos) {
		return shoppingListItems.get(pos);
	}

	/**
	 * Returns the index in the current sorted order, or -1 when no item has the name.
	 */
	public static int getPlanningListItemPos(String productName) {
		Optional<PlanningListItem> maybeItem = findInPlanningList(productName);
		if (!maybeItem.isPresent()) {
			return -1;
		} else {
			PlanningListItem item = maybeItem.get();
			return planningListItems.indexOf(item);
		}
	}

	public static int getShoppingListItemPos(String productName) {
		Optional<ShoppingListItem> maybeItem = findInShoppingList(productName);
		if (!maybeItem.isPresent()) {
			return -1;
		} else {
			ShoppingListItem item = maybeItem.get();
			return shoppingListItems.indexOf(item);
		}
	}
}
