/*
 * Drives the UIListCard module through ModuleHost and inspects the views it adds: rows with
 * section headers and dividers, the letter index, the centered letter and the card's margins. Each
 * test opens a card with contacts JSON, then calls further module methods or touches views. It
 * compares the host's recorded callbacks with exact strings. rows() reads only the list's current
 * children, so the test lists stay short.
 */
package com.dorrobex.uilistcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrobex.uzmodules.R;
import com.sun.net.httpserver.HttpServer;

import host.ModuleHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UIListCardTest {

	private static final String CARD = UIListCard.class.getName();
	private final ModuleHost host = new ModuleHost();

	@Before
	public void openWindow() {
		host.open(new File("example"));
	}

	/**
	 * Names are inserted unescaped, so they must not contain quotes or backslashes.
	 */
	private static String contacts(String... names) {
		StringBuilder json = new StringBuilder("[");
		for (String name : names) {
			// json.length() > 1 is true after the first object, so commas fall only between
			// objects.
			json.append(json.length() > 1 ? "," : "").append("{\"name\":\"").append(name).append("\"}");
		}
		return json.append("]").toString();
	}

	private void open(String params) throws Exception {
		host.call(CARD, "open", params);
	}

	private View view(int id) {
		return host.window.get().findViewById(id);
	}

	private ListView list() {
		return (ListView) view(R.id.list_view);
	}

	/** Each shown row as "HEADER name", with " _" where its divider shows. */
	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list().getChildCount(); i++) {
			View row = list().getChildAt(i);
			TextView index = row.findViewById(R.id.index);
			String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
			// For example, "A Alice _" then "amy": the header letter shows on a section's first
			// row, and the expected lists show the divider on a row that another row of its
			// section follows.
			rows.add((index.getVisibility() == View.VISIBLE ? index.getText() + " " : "") + name
					+ (row.findViewById(R.id.divider).getVisibility() == View.VISIBLE ? " _" : ""));
		}
		return rows;
	}

	@Test
	public void openShowsSortedRowsWithSectionHeadersDividersAndTheHashSection() throws Exception {
		// The replace splices in 欧阳 with an explicit phonetic "o" after 7号, so it sorts under O.
		// 7号 starts with a digit and lands in #, after Z.
		open("{\"rect\":{\"x\":10,\"y\":20,\"w\":300,\"h\":400},\"contacts\":" + contacts("张三", "Alice", "7号", "amy", "Bob")
				.replace("\"7号\"}", "\"7号\"},{\"name\":\"欧阳\",\"phonetic\":\"o\"}") + "}");

		assertEquals(Arrays.asList("UIListCard.open success {\"eventType\":\"show\"}"), host.answers);
		// Sorting ignores case, so Alice comes before amy. 张三 files under Z by its pinyin.
		assertEquals(Arrays.asList("A Alice _", "amy", "B Bob", "O 欧阳", "Z 张三", "# 7号"), rows());
		RelativeLayout.MarginLayoutParams params = (RelativeLayout.MarginLayoutParams) ((View) list().getParent()).getLayoutParams();
		// rect x, y, w and h become the card's left margin, top margin, width and height.
		assertEquals(Arrays.asList(10, 20, 300, 400), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
	}

	@Test
	public void clickReportsKeySectionIndexAndContact() throws Exception {
		open("{\"contacts\":" + contacts("Alice", "Amy", "Bob", "007") + "}");
		ListView list = list();

		// Positions 1, 2 and 3 are Amy, Bob and 007. Each click reports the row's key letter,
		// section number, index within its section, and the contact JSON.
		list.performItemClick(list.getChildAt(1), 1, 1);
		list.performItemClick(list.getChildAt(2), 2, 2);
		list.performItemClick(list.getChildAt(3), 3, 3);

		// subList(1, 4) skips open's show answer. Clicks come back through open's callback.
		assertEquals(Arrays.asList(
				"UIListCard.open success {\"key\":\"A\",\"section\":0,\"index\":1,\"contact\":{\"name\":\"Amy\"},\"eventType\":\"click\"}",
				"UIListCard.open success {\"key\":\"B\",\"section\":1,\"index\":0,\"contact\":{\"name\":\"Bob\"},\"eventType\":\"click\"}",
				"UIListCard.open success {\"key\":\"#\",\"section\":2,\"index\":0,\"contact\":{\"name\":\"007\"},\"eventType\":\"click\"}"),
				host.answers.subList(1, 4));
	}

	@Test
	public void touchingALetterShowsItAndJumpsToItsSectionAndScrollingMovesTheHighlight() throws Exception {
		open("{\"rect\":{\"h\":270},\"contacts\":" + contacts("Ann", "Ben", "Cat", "Dan", "Eve", "Fay", "Gus", "Hal", "Zoe") + "}");
		LetterIndexView index = (LetterIndexView) view(R.id.letter_index);
		TextView center = (TextView) view(R.id.center_index);
		// 3.5 of 27 cells is the middle of the fourth cell, 'D', whatever height the index is
		// given.
		float dY = index.getHeight() * 3.5f / 27;

		index.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, dY, 0));
		assertEquals("D", center.getText().toString());
		assertEquals(View.VISIBLE, center.getVisibility());
		// UP hides the centered letter. settle then lets the jump the listener asked for run on
		// the looper.
		index.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, dY, 0));
		host.settle();

		assertEquals(View.INVISIBLE, center.getVisibility());
		// D's section starts at position 3, after Ann, Ben and Cat.
		assertEquals(3, list().getFirstVisiblePosition());
		Field highlight = LetterIndexView.class.getDeclaredField("mSelectedSection");
		highlight.setAccessible(true);
		// The private highlight is read by reflection and must hold D's char code, 68, once the
		// list has moved.
		assertEquals((int) 'D', highlight.get(index));
	}

	@Test
	public void indicatorFalseHidesTheLetterIndex() throws Exception {
		open("{\"indicator\":false,\"contacts\":" + contacts("Ann") + "}");

		// GONE rather than INVISIBLE, so the index takes no space in the layout.
		assertEquals(View.GONE, view(R.id.letter_index).getVisibility());
	}

	@Test
	public void customerTypeShowsAUrlImageALocalImageOrText() throws Exception {
		// The local server answers every path with the same PNG bytes, so the URL only has to
		// reach it.
		byte[] png = Files.readAllBytes(new File("example/badge.png").toPath());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		try {
			open("{\"contacts\":[{\"name\":\"Ann\",\"customerTypes\":\"http://127.0.0.1:" + server.getAddress().getPort()
					+ "/badge.png\"},{\"name\":\"Ben\",\"customerTypes\":\"widget://badge.png\"},{\"name\":\"Cat\",\"customerTypes\":\"VIP\"}]}");
			// Waits up to 20 settle rounds for the first row's drawable, in case loading outlasts
			// one round.
			for (int i = 0; i < 20 && ((ImageView) list().getChildAt(0).findViewById(R.id.customerTypeImg)).getDrawable() == null; i++) {
				host.settle();
			}
		} finally {
			// Stopped in finally so the port is freed even when open fails.
			server.stop(0);
		}

		for (int i = 0; i < 2; i++) {
			ImageView image = list().getChildAt(i).findViewById(R.id.customerTypeImg);
			assertEquals(View.VISIBLE, image.getVisibility());
			assertNotNull(image.getDrawable());
			assertEquals(View.GONE, list().getChildAt(i).findViewById(R.id.customerType).getVisibility());
		}
		TextView text = list().getChildAt(2).findViewById(R.id.customerType);
		assertEquals("VIP", text.getText().toString());
		assertEquals(View.GONE, list().getChildAt(2).findViewById(R.id.customerTypeImg).getVisibility());
	}

	@Test
	public void hideShowAndClose() throws Exception {
		open("{\"contacts\":" + contacts("Ann") + "}");
		View card = (View) list().getParent();

		host.call(CARD, "hide", "{}");
		assertEquals(View.GONE, card.getVisibility());
		host.call(CARD, "show", "{}");
		assertEquals(View.VISIBLE, card.getVisibility());
		host.call(CARD, "close", "{}");
		// close detaches the card. A later show finds no card and puts no list back.
		assertNull(card.getParent());
		host.call(CARD, "show", "{}");
		assertNull(view(R.id.list_view));
	}

	@Test
	public void openAgainReplacesTheOpenCard() throws Exception {
		open("{\"contacts\":" + contacts("Ann") + "}");
		// A second open replaces the first card rather than stacking a second one, so one close
		// leaves no list.
		open("{\"contacts\":" + contacts("Bob") + "}");

		assertEquals(Arrays.asList("B Bob"), rows());
		host.call(CARD, "close", "{}");
		assertNull(view(R.id.list_view));
	}

	@Test
	public void reloadDataReplacesAndAppendDataAddsSortedRows() throws Exception {
		open("{\"contacts\":" + contacts("Ann", "Zoe") + "}");

		// reloadData drops Ann and Zoe and shows only the new contacts, sorted, with 王五 under W.
		host.call(CARD, "reloadData", "{\"contacts\":" + contacts("王五", "Cat") + "}");
		assertEquals(Arrays.asList("C Cat", "W 王五"), rows());
		// appendData reads its array from data, not contacts. It merges the new rows into sorted
		// order: Cid joins C after Cat, which now shows a divider.
		host.call(CARD, "appendData", "{\"data\":" + contacts("Ben", "Cid") + "}");
		assertEquals(Arrays.asList("B Ben", "C Cat _", "Cid", "W 王五"), rows());
	}
}
