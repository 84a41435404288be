/*
 * Shows a scrollable contact card in the current window, with a letter index bar and a round
 * letter bubble in its centre, and reports "show" and "click" events to script. open reads the
 * style, turns the "contacts" JSON array into Contact objects, inflates and wires the views, then
 * places the card at the requested rect. Each contact gets a phonetic key, and its first character
 * also goes into the sorted sections set that click events use to number sections. mContactsList
 * is shared with the adapter, so reloadData and appendData change it in place and then notify the
 * adapter. Both return early until open has built the list and adapter.
 */
package com.dorrobex.uilistcard;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIListCard extends UZModule {

	private ListView mContactsListView;
	private RelativeLayout mContactsLayout;
	private List<Contact> mContactsList;

	// 自定义的字母导航
	private LetterIndexView mLetterIndexView;
	/**
	 * Context of the latest open; every event callback is answered through it, and it supplies the
	 * indicator option.
	 */
	private UZModuleContext mModuleContext;
	private ContactsListAdapter mAdapter;
	private ItemStyle mItemStyle;
	private TextView mCenterIndexView;
	private int count = 0;

	/**
	 * The TreeSet keeps each first character once, ordered by char code, so a character's array
	 * position is its rank. '#' sorts before 'A'.
	 */
	private Set<Character> sections = new TreeSet<Character>();

	public UIListCard(UZWebView webView) {
		super(webView);
	}

	public void jsmethod_open(UZModuleContext moduleContext) {
		// A card that is still open is closed first, so close, show and hide reach the new one.
		jsmethod_close(moduleContext);
		this.mModuleContext = moduleContext;
		mItemStyle = new ItemStyle();
		mItemStyle.initStyle(moduleContext);
		initData(moduleContext);
		initContactsViews();
		insertView(moduleContext);
	}

	public void jsmethod_close(UZModuleContext moduleContext) {
		if (null != mContactsLayout) {
			removeViewFromCurWindow(mContactsLayout);
			mContactsLayout = null;
		}
	}

	public void jsmethod_show(UZModuleContext moduleContext) {
		if (null != mContactsLayout) {
			mContactsLayout.setVisibility(View.VISIBLE);
		}
	}

	public void jsmethod_hide(UZModuleContext moduleContext) {
		if (null != mContactsLayout) {
			mContactsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds from this call's own "contacts" array. Clearing sections first keeps section
	 * numbers from counting characters that are gone.
	 */
	public void jsmethod_reloadData(UZModuleContext moduleContext) {
		if (null == mContactsList || null == mAdapter) {
			return;
		}
		mContactsList.clear();
		sections.clear();
		fillData(moduleContext);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Unlike reloadData it keeps the current contacts and sections and reads the "data" key. The
	 * whole list is sorted again, so existing positions may shift.
	 */
	public void jsmethod_appendData(UZModuleContext moduleContext) {
		if (null == mContactsList || null == mAdapter) {
			return;
		}
		appendData(moduleContext);
		mAdapter.notifyDataSetChanged();
	}

	// 初始化数据
	private void initData(UZModuleContext moduleContext) {
		mContactsList = new ArrayList<Contact>();
		fillData(moduleContext);
	}

	/**
	 * The phonetic key comes from three sources. A given "phonetic" keeps only its first
	 * character, uppercased; otherwise a name starting with A–Z is used whole; otherwise the name
	 * is converted to pinyin. Any key not starting with A–Z becomes "##" plus count, so its first
	 * character is '#'. Example: a name "li" with no phonetic gives the key "LI" and section 'L'.
	 */
	private void fillData(UZModuleContext moduleContext) {
		JSONArray contactsArray = moduleContext.optJSONArray("contacts");
		ChineseToPinyinHelper helper = new ChineseToPinyinHelper();
		if (null != contactsArray) {
			int size = contactsArray.length();
			Pattern pattern = Pattern.compile("[A-Z]");

			for (int i = 0; i < size; i++) {
				JSONObject contactsJSON = contactsArray.optJSONObject(i);
				Contact c = new Contact();
				// "remark" takes priority over "name" as the displayed name.
				c.setName(contactsJSON.optString("remark", contactsJSON.optString("name")));
				String pinyin = contactsJSON.optString("phonetic");
				if (null == pinyin || pinyin.isEmpty()) {
					String upperName = c.getName().toUpperCase();
					if (!TextUtils.isEmpty(upperName) && upperName.charAt(0) >= 'A' && upperName.charAt(0) <= 'Z') {
						c.setPhonetic(upperName);
					} else {
						c.setPhonetic(helper.getPinyin(upperName).toUpperCase());
					}
				} else {
					c.setPhonetic(String.valueOf(contactsJSON.optString("phonetic").charAt(0)).toUpperCase());
				}
				if (!TextUtils.isEmpty(c.getPhonetic()) && c.getPhonetic().length() > 0) {
					Matcher matcher = pattern.matcher(c.getPhonetic().charAt(0) + "");
					if (!matcher.find()) {
						c.setPhonetic("##" + count);
					}
				} else {
					c.setPhonetic("##" + count);
				}
				String customTypeStr = contactsJSON.optString("customerTypes");
				// Only paths with these prefixes are resolved through makeRealPath, here and in
				// appendData.
				if (!TextUtils.isEmpty(customTypeStr) && (customTypeStr.startsWith("fs://")
						|| customTypeStr.startsWith("widget://") || customTypeStr.startsWith("/") || customTypeStr.startsWith("http"))) {
					customTypeStr = moduleContext.makeRealPath(customTypeStr);
				}
				c.setCustomType(customTypeStr);
				c.setPosition(contactsJSON.optString("position"));
				c.setRemark(contactsJSON.optString("dept_name"));
				c.setContact(contactsJSON);
				mContactsList.add(c);
				sections.add(c.getPhonetic().charAt(0));
			}
		}
		// Adapter positions and click positions index this sorted order, not the order of the
		// input array.
		Collections.sort(mContactsList, new ContactComparator());
	}

	/**
	 * Same per-contact rules as fillData.
	 */
	public void appendData(UZModuleContext moduleContext) {
		JSONArray contactsArray = moduleContext.optJSONArray("data");
		ChineseToPinyinHelper helper = new ChineseToPinyinHelper();
		if (null != contactsArray) {
			int size = contactsArray.length();
			Pattern pattern = Pattern.compile("[A-Z]");

			for (int i = 0; i < size; i++) {
				JSONObject contactsJSON = contactsArray.optJSONObject(i);
				Contact c = new Contact();
				c.setName(contactsJSON.optString("remark", contactsJSON.optString("name")));
				String pinyin = contactsJSON.optString("phonetic");
				if (null == pinyin || pinyin.isEmpty()) {
					String upperName = c.getName().toUpperCase();
					if (!TextUtils.isEmpty(upperName) && upperName.charAt(0) >= 'A' && upperName.charAt(0) <= 'Z') {
						c.setPhonetic(upperName);
					} else {
						c.setPhonetic(helper.getPinyin(upperName).toUpperCase());
					}
				} else {
					c.setPhonetic(String.valueOf(contactsJSON.optString("phonetic").charAt(0)).toUpperCase());
				}
				if (!TextUtils.isEmpty(c.getPhonetic()) && c.getPhonetic().length() > 0) {
					Matcher matcher = pattern.matcher(c.getPhonetic().charAt(0) + "");
					if (!matcher.find()) {
						c.setPhonetic("##" + count);
					}
				} else {
					c.setPhonetic("##" + count);
				}
				String customTypeStr = contactsJSON.optString("customerTypes");
				if (!TextUtils.isEmpty(customTypeStr) && (customTypeStr.startsWith("fs://")
						|| customTypeStr.startsWith("widget://") || customTypeStr.startsWith("/") || customTypeStr.startsWith("http"))) {
					customTypeStr = moduleContext.makeRealPath(customTypeStr);
				}
				c.setCustomType(customTypeStr);
				c.setPosition(contactsJSON.optString("position"));
				c.setRemark(contactsJSON.optString("dept_name"));
				c.setContact(contactsJSON);
				mContactsList.add(c);
				sections.add(c.getPhonetic().charAt(0));
			}
		}
		Collections.sort(mContactsList, new ContactComparator());
	}

	private void initContactsViews() {
		// With indicator false the letter bar is hidden and scrolling no longer updates it. It
		// defaults to true.
		final boolean isIndicator = mModuleContext.optBoolean("indicator", true);
		int layoutId = UZResourcesIDFinder.getResLayoutID("mo_ui_list_card");
		mContactsLayout = (RelativeLayout) View.inflate(mContext, layoutId,
				null);
		mContactsLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				// Fires on every attach to a window, so each open reports "show" once its layout
				// is inserted.
				callBack("show", null, 0, 0, null);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
			}
		});
		int contactListId = UZResourcesIDFinder.getResIdID("list_view");
		mContactsListView = (ListView) mContactsLayout.findViewById(contactListId);
		mAdapter = new ContactsListAdapter(mContactsList, mContext, mItemStyle);
		mContactsListView.setAdapter(mAdapter);
		mContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mContactsList directly, which is valid because the adapter is
				// built on the same list.
				Contact contact = mContactsList.get(position);
				char sectionChar = contact.getPhonetic().toUpperCase(Locale.getDefault()).charAt(0);
				// Section is the rank minus one. Example: with sections {A, C}, a contact keyed
				// "CHEN" gives 'C', which has rank 1, so section 0 is reported.
				callBack("click", contact.getKey(), getSectionIndex(sectionChar) - 1, contact.getIndex(), contact.getContact());
			}
		});
		int letterIndexId = UZResourcesIDFinder
				.getResIdID("letter_index");
		mLetterIndexView = (LetterIndexView) mContactsLayout
				.findViewById(letterIndexId);
		int centerIndexId = UZResourcesIDFinder
				.getResIdID("center_index");
		mCenterIndexView = (TextView) mContactsLayout
				.findViewById(centerIndexId);
		if (!isIndicator) {
			mLetterIndexView.setVisibility(View.GONE);
		}
		mCenterIndexView.setBackgroundDrawable(iconBackground());
		mLetterIndexView.setTextViewDialog(mCenterIndexView);
		mLetterIndexView.setUpdateListView(new LetterIndexView.UpdateListView() {
			@Override
			public void updateListView(String letter) {
				// The letter's character code is passed to the adapter as the section value.
				int section = letter.charAt(0);
				int position = mAdapter.getPositionForSection(section);
				mContactsListView.setSelection(position);
			}
		});
		mContactsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (isIndicator) {
					// Tells the letter bar which section the first visible row belongs to.
					int section = mAdapter.getSectionForPosition(firstVisibleItem);
					mLetterIndexView.updateLetterIndexView(section);
				}
			}
		});
		mContactsLayout.setBackgroundColor(mItemStyle.backgroudColor);
	}

	/**
	 * Returns the character's position in the sorted sections. '#' returns sections.size() instead
	 * of its own position. Any other missing character, or an empty set, returns -1.
	 */
	public int getSectionIndex(int sectionChar) {
		for (int i = 0; i < sections.toArray().length; i++) {
			if (sectionChar == '#') {
				return sections.size();
			}
			if (sectionChar == ((Character) sections.toArray()[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Only "click" carries key, section, index and contact; "show" sends just eventType. If
	 * building the JSON fails, nothing is sent.
	 */
	private void callBack(String eventType, String key, int section, int index, JSONObject contact) {
		JSONObject ret = new JSONObject();
		try {
			if (eventType.equals("click")) {
				ret.put("key", key);
				ret.put("section", section);
				ret.put("index", index);
				ret.put("contact", contact);
			}
			ret.put("eventType", eventType);
			mModuleContext.success(ret, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void insertView(UZModuleContext moduleContext) {
		String fixedOn = moduleContext.optString("fixedOn");
		RelativeLayout.LayoutParams lp = createLayoutParams(moduleContext);
		insertViewToCurWindow(mContactsLayout, lp, fixedOn, true);
	}

	/**
	 * Without rect the card spans the window width in dip, with a height of two thirds of that.
	 * For example, a width of 360 gives a height of 240. Each rect value overrides its default.
	 * This method needs mLetterIndexView, so open must call initContactsViews first.
	 */
	private RelativeLayout.LayoutParams createLayoutParams(UZModuleContext moduleContext) {
		JSONObject rectInfo = moduleContext.optJSONObject("rect");
		int windowWidth = getWindowWidth(mContext);
		int width = windowWidth;
		int height = (int) (width * 0.6666666666666666);
		int x = 0;
		int y = 0;
		if (null != rectInfo) {
			x = rectInfo.optInt("x", 0);
			y = rectInfo.optInt("y", 0);
			width = rectInfo.optInt("w", width);
			height = rectInfo.optInt("h", height);
		}
		// The bar height is converted from dip to pixels, while the layout params take width and
		// height unconverted.
		mLetterIndexView.setIndexViewHeight(UZUtility.dipToPix(height));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.setMargins(x, y, 0, 0);
		return lp;
	}

	private int getWindowWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width is returned in dip, not pixels, to match the rect units.
		return UZCoreUtil.pixToDip(dm.widthPixels);
	}

	/**
	 * Builds the round background for the centre letter bubble, sized 80 dip.
	 */
	private Drawable iconBackground() {
		ShapeDrawable circleDrawable = new ShapeDrawable();
		circleDrawable.setBounds(0, 0, 5, 5);
		Shape circle = new OvalShape();
		circle.resize(UZUtility.dipToPix(80), UZUtility.dipToPix(80));
		circleDrawable.getPaint().setColor(
				UZUtility.parseCssColor("#cccccccc"));
		circleDrawable.setShape(circle);
		return circleDrawable;
	}

}
