/*
 * Checks ShoppingActivity's category tree and the ProductHelper table behind it. The screen shows
 * the root categories, then a chosen category's children under a header row naming it. A leaf
 * loads its products, and a product opens its page in Html5PlayerActivity. Back climbs one level
 * at a time and closes the screen at the root. The last test uses ProductHelper alone, with rows
 * it adds and then deletes.
 */
package com.brivetor.mixilauncher;

import android.content.Intent;
import android.widget.ListView;

import com.brivetor.mixilauncher.database.ProductHelper;
import com.brivetor.mixilauncher.model.ProductCategory;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShoppingTest extends AppTest {

	private static String title(ListView list, int position) {
		return ((ProductCategory) list.getAdapter().getItem(position)).getTitle();
	}

	@Test
	public void categoriesOpenLevelsAndProductsOpenTheirPage() throws Exception {
		ShoppingActivity shopping = open(home(), R.id.shoppingMenu);
		await(() -> count(shopping, R.id.categoryView) == 3 && count(shopping, R.id.productView) == 6);
		// Seven categories are stored though only three show at the root, so every level is saved
		// when the screen loads.
		assertEquals(7, new ProductHelper(shopping).getProductCategories(null).size());
		ListView categoryView = (ListView) shopping.findViewById(R.id.categoryView);

		// Electronics opens its children under a header row; a leaf shows its products
		clickItem(categoryView, 0);
		// Three rows: Electronics as a header, then its two children.
		assertEquals(3, count(shopping, R.id.categoryView));
		assertEquals("Electronics", title(categoryView, 0));
		clickItem(categoryView, 1);
		await(() -> count(shopping, R.id.productView) == 2);
		// View type 1 marks the header row; at the root the same position is type 0, an ordinary
		// row.
		assertEquals(1, categoryView.getAdapter().getItemViewType(0));

		clickItem((ListView) shopping.findViewById(R.id.productView), 1);
		Intent intent = shadowOf(shopping).getNextStartedActivity();
		assertEquals(Html5PlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(server.getBase() + "/product/502.html", intent.getStringExtra("url"));
		// A tap on a product's picture opens it too
		ListView productView = (ListView) shopping.findViewById(R.id.productView);
		// getView builds a row so its cover image's click can be fired; position 0 opens product
		// 501, the leaf's first.
		productView.getAdapter().getView(0, null, productView).findViewById(R.id.coverImage).performClick();
		assertEquals(server.getBase() + "/product/501.html", shadowOf(shopping).getNextStartedActivity().getStringExtra("url"));

		// Back climbs to the root, then closes the screen
		shopping.onBackPressed();
		// Opening a leaf adds no level, so one Back goes from Electronics' children straight to
		// the root, and the next finishes.
		assertEquals(3, count(shopping, R.id.categoryView));
		assertEquals("Electronics", title(categoryView, 0));
		assertEquals(0, categoryView.getAdapter().getItemViewType(0));
		shopping.onBackPressed();
		assertTrue(shopping.isFinishing());
	}

	@Test
	public void headerRowsDoNothingAndBackClimbsOneLevel() throws Exception {
		ShoppingActivity shopping = open(home(), R.id.shoppingMenu);
		await(() -> count(shopping, R.id.categoryView) == 3);
		ListView categoryView = (ListView) shopping.findViewById(R.id.categoryView);
		// Home, then Kitchen, opens the third level under a Kitchen header
		clickItem(categoryView, 1);
		clickItem(categoryView, 1);
		assertEquals("Kitchen", title(categoryView, 0));
		assertEquals("Cookware", title(categoryView, 1));

		// A tap on the header does nothing, so each Back climbs one level, under the header it shows
		clickItem(categoryView, 0);
		// The header tap is ignored, so this Back shows the second level under its Home header;
		// the one after shows the root.
		shopping.onBackPressed();
		assertEquals(2, count(shopping, R.id.categoryView));
		assertEquals("Home", title(categoryView, 0));
		clickItem(categoryView, 0);
		shopping.onBackPressed();
		assertEquals(3, count(shopping, R.id.categoryView));
		assertEquals("Electronics", title(categoryView, 0));
		shopping.onBackPressed();
		assertTrue(shopping.isFinishing());
	}

	@Test
	public void productHelperFindsChildrenByParent() {
		ProductHelper helper = new ProductHelper(RuntimeEnvironment.getApplication());
		// Each row is id, title and parent_id; two have parent 1, and Phones comes back first.
		String[][] rows = { { "1", "Electronics", "0" }, { "11", "Phones", "1" }, { "12", "Televisions", "1" }, { "21", "Kitchen", "2" } };
		for (String[] row : rows) {
			ProductCategory category = new ProductCategory(row[0], row[1]);
			category.setParentId(row[2]);
			category.setCount(4);
			helper.addProductCategory(category);
		}
		// The argument is an SQL condition that begins with AND; null, as used above, gives every
		// stored category.
		List<ProductCategory> children = helper.getProductCategories("AND parent_id == '1'");
		assertEquals(2, children.size());
		assertEquals("Phones", children.get(0).getTitle());
		assertEquals(4, children.get(1).getCount());
		helper.deleteAllProductCategory();
		assertEquals(0, helper.getProductCategories(null).size());
	}
}
