/*
 * Keeps one shared, sorted list of per-name product counts in a static list. add, decreaseCount
 * and remove find an entry by exact name match and then create, raise, lower or drop it. add,
 * decreaseCount, setProductSummaries and setName re-sort afterwards, while remove does not. The
 * getter hands out the live list, so callers see later changes and can alter it directly.
 */
package com.gitlab.obverio.cebula.expirydate.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class ProductsSummaries {

	/**
	 * Shared by every caller; entries should be unique by name, because each lookup returns only
	 * the first match.
	 */
	private static final List<ProductSummary> productsSummaries = new ArrayList<>();

	public static List<ProductSummary> getProductsSummaries() {
		return productsSummaries;
	}

	/**
	 * The first add of "milk" creates a summary with count 1; a second add raises it to 2 rather
	 * than adding a second entry.
	 */
	public static void add(String name) {
		Optional<ProductSummary> maybeProductSummary = tryToFindProductSummary(name);
		if (maybeProductSummary.isPresent()) {
			maybeProductSummary.get().increaseCount();
		} else {
			ProductSummary productSummary = new ProductSummary(name, 1);
			productsSummaries.add(productSummary);
		}
		sort();
	}

	private static Optional<ProductSummary> tryToFindProductSummary(String name) {
		return productsSummaries.stream().filter(productSummary -> productSummary.getName().equals(name)).findFirst();
	}

	public static void remove(String name) {
		// Drops the whole entry whatever its count; an unknown name is ignored.
		tryToFindProductSummary(name).ifPresent(productsSummaries::remove);
	}

	public static void decreaseCount(String name) {
		Optional<ProductSummary> maybeProductSummary = tryToFindProductSummary(name);
		if (!maybeProductSummary.isPresent()) {
			return;
		}
		ProductSummary productSummary = maybeProductSummary.get();
		productSummary.decreaseCount();
		// At count 1, one call brings it to 0 and drops the entry, so zero-count summaries do not
		// stay in the list.
		if (productSummary.getCount() <= 0) {
			productsSummaries.remove(productSummary);
		}
		sort();
	}

	private static void sort() {
		Collections.sort(productsSummaries);
	}

	public static void setProductSummaries(List<ProductSummary> productSummaries) {
		ProductsSummaries.productsSummaries.clear();
		ProductsSummaries.productsSummaries.addAll(productSummaries);
		sort();
	}

	/**
	 * Renaming onto a name that already has a summary merges the counts into that one and drops
	 * the old entry; otherwise, or when the new name is the old one, the old entry is just renamed.
	 */
	static void setName(ProductTemplate productTemplate, ProductTemplate newProductTemplate) {
		Optional<ProductSummary> maybeProductSummary = findProductSummary(productTemplate);
		if (!maybeProductSummary.isPresent()) {
			return;
		}
		ProductSummary productSummary = maybeProductSummary.get();
		Optional<ProductSummary> maybeNewProductSummary = findProductSummary(newProductTemplate);
		// The identity check stops a rename to the same name from adding the entry's count to
		// itself and then removing it.
		if (maybeNewProductSummary.isPresent() && maybeNewProductSummary.get() != productSummary) {
			ProductSummary newProductSummary = maybeNewProductSummary.get();
			newProductSummary.addCount(productSummary.getCount());
			remove(productTemplate.getName());
		} else {
			productSummary.setName(newProductTemplate.getName());
		}
		sort();
	}

	static Optional<ProductSummary> findProductSummary(ProductTemplate productTemplate) {
		for (ProductSummary productSummary : productsSummaries) {
			if (productSummary.getName().equals(productTemplate.getName())) {
				return Optional.of(productSummary);
			}
		}
		return Optional.empty();
	}

}
