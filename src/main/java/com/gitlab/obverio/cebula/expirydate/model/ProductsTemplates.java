/*
 * Holds the shared static list of product templates and keeps it sorted after adds, bulk sets and
 * renames; removals leave the order as it is. Templates are matched through the list's indexOf and
 * equals, by barcode, or by name. importProducts merges an incoming list. It strips barcodes that
 * a stored template already holds, then either adds a new template and gives it a zero-amount
 * planning entry in ShoppingAndPlanningList, or folds the remaining barcodes into the matching
 * stored template. Positional getters and removers take indexes into the current sorted order.
 */
package com.gitlab.obverio.cebula.expirydate.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class ProductsTemplates {
	
	private static List<ProductTemplate> productsTemplates = new ArrayList<>();
	
	public static List<ProductTemplate> getProductsTemplates() {
		return productsTemplates;
	}
	
	
	/**
	 * Copies the elements into the existing list instead of replacing it, so references taken
	 * earlier from getProductsTemplates stay valid.
	 */
	public static void setProductsTemplates(List<ProductTemplate> _productsTemplates) {
		productsTemplates.clear();
		productsTemplates.addAll(_productsTemplates);
		sort();
	}
	
	/**
	 * The position refers to the sorted order; an index out of range throws from List.remove.
	 */
	public static ProductTemplate removeItem(int pos) {
		return productsTemplates.remove(pos);
	}
	
	public static void remove(ProductTemplate productTemplate) {
		productsTemplates.remove(productTemplate);
	}
	
	public static void add(ProductTemplate productTemplate) {
		productsTemplates.add(productTemplate);
		sort();
	}
	
	/**
	 * Returns true when a new template was created and stored with the barcode. Returns false when
	 * an equal template already existed and only received the barcode.
	 */
	public static boolean add(String productName, int freshDaysAfterOpen, String barcode) {
		ProductTemplate newProductTemplate = new ProductTemplate(productName, freshDaysAfterOpen);
		int pos = productsTemplates.indexOf(newProductTemplate);
		
		if (dontExists(pos)) {
			newProductTemplate.addBarcode(barcode);
			productsTemplates.add(newProductTemplate);
			sort();
			
			return true;
		} else {
			ProductTemplate productTemplate = productsTemplates.get(pos);
			productTemplate.addBarcode(barcode);
			
			return false;
		}
	}
	
	public static int getIndex(ProductTemplate productTemplate) {
		return productsTemplates.indexOf(productTemplate);
	}
	
	private static void sort() {
		Collections.sort(productsTemplates);
	}

	/**
	 * Returns the first template in sorted order that holds the barcode, or empty when none does.
	 */
	public static Optional<ProductTemplate> findByBarcode(String barcode) {
		return productsTemplates
				.stream()
				.filter((ProductTemplate productTemplate) -> {
					return productTemplate.getBarcodes().contains(barcode);
				})
				.findFirst();
	}
	
	public static Optional<ProductTemplate> find(ProductTemplate productTemplate) {
		int index = productsTemplates.indexOf(productTemplate);
		if (index == -1) {
			return Optional.empty();
		}
		return Optional.of(productsTemplates.get(index));
	}

	public static ProductTemplate getItem(int adapterPosition) {
		return productsTemplates.get(adapterPosition);
	}

	public static void removeBarcode(ProductTemplate productTemplate, String barcode) {
		productTemplate.removeBarcode(barcode);
	}

	/**
	 * Matches on both name and fresh days, so a template with the same name but other fresh days
	 * keeps its name.
	 */
	static void setName(ProductTemplate productTemplate, ProductTemplate newProductTemplate) {
		for (final ProductTemplate prodTemplate : productsTemplates) {
			if (prodTemplate.getName().equals(productTemplate.getName())
			    && prodTemplate.getFreshDaysAfterOpen() == productTemplate.getFreshDaysAfterOpen()) {
				prodTemplate.setName(newProductTemplate.getName());
			}
		}
		sort();
	}

	public static int size() {
		return productsTemplates.size();
	}

	public static void importProducts(List<ProductTemplate> products) {
		for (final ProductTemplate importingProductTemplate : products) {
			Set<String> barcodes = importingProductTemplate.getBarcodes();
			Set<String> alreadyAssignedBarcodes = barcodesAlreadyAssigned(barcodes);
			
			// Done before the lookup, so neither a newly added template nor a merged one takes a
			// barcode that another template already holds.
			importingProductTemplate.removeBarcodes(alreadyAssignedBarcodes);

			Optional<ProductTemplate> maybeExistingProductTemplate = find(importingProductTemplate);

			if (!(maybeExistingProductTemplate.isPresent())) {
				add(importingProductTemplate);
				ShoppingAndPlanningList.addIfDontExist(new PlanningListItem(importingProductTemplate.getName(), 0, ShoppingCategory.OTHER));
			} else {
				maybeExistingProductTemplate.get().addBarcodes(importingProductTemplate.getBarcodes());
			}
		}
	}

	/**
	 * Checks each barcode against every stored template, so the cost grows with the number of
	 * barcodes times the number of templates.
	 */
	private static Set<String> barcodesAlreadyAssigned(Set<String> barcodes) {
		Set<String> alreadyAssignedBarcodes = new HashSet<>();
		for (final String barcode : barcodes) {
			if (barcodeAlreadyAssigned(barcode)) {
				alreadyAssignedBarcodes.add(barcode);
			}
		}
		return alreadyAssignedBarcodes;
	}

	private static boolean barcodeAlreadyAssigned(String barcode) {
		for (final ProductTemplate productTemplate : productsTemplates) {
			if (productTemplate.getBarcodes().contains(barcode)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only presence matters to removeByName, so findAny's choice among several same-named
	 * templates does not affect it.
	 */
	public static Optional<ProductTemplate> findAnyByName(String productName) {
		return productsTemplates.stream().filter(productTemplate -> productTemplate.getName().equals(productName)).findAny();
	}

	private static boolean dontExists(int pos) {
		return pos == -1;
	}
	
}
