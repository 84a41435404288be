/*
 * Binds a list of Contact objects to styled card rows, grouped into sections keyed by the
 * character code of each contact's first phonetic character. getView recycles rows through a
 * ViewHolder and reapplies ItemStyle on every bind. It shows the customer type as a Glide-loaded
 * remote image, a local image or plain text. It then uses getSectionForPosition and
 * getPositionForSection to put a header on each section's first row and to hide the divider before
 * a new section. Both lookups assume contacts sharing a first character are adjacent, as
 * ContactComparator's order gives.
 */
package com.dorrobex.uilistcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.List;

public class ContactsListAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Held by reference and read on every call, so the list's order decides sections, headers and
	 * dividers.
	 */
	private List<Contact> mContactsList;
	private LayoutInflater mInflater;
	private ItemStyle mItemStyle;
    private Context mContext;

	public ContactsListAdapter(List<Contact> contactsList, Context context,
			ItemStyle mItemStyle) {
		mContactsList = contactsList;
		mInflater = LayoutInflater.from(context);
		this.mItemStyle = mItemStyle;
        this.mContext = context;
	}

	public int getCount() {
		return mContactsList.size();
	}

	public Object getItem(int position) {
		return mContactsList.get(position);
	}

	/**
	 * The row id is the position itself, so ids change whenever the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its child views looked up once; recycled rows get them back
		// from the ViewHolder kept in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(UZResourcesIDFinder.getResLayoutID("mo_ui_list_card_item"), null);
			viewHolder = new ViewHolder();
			viewHolder.container = convertView;
			viewHolder.itemLayout = (LinearLayout) convertView
					.findViewById(UZResourcesIDFinder.getResIdID("item_layout"));
			viewHolder.index = (TextView) convertView
					.findViewById(UZResourcesIDFinder.getResIdID("index"));
			viewHolder.icon = (TextView) convertView
					.findViewById(UZResourcesIDFinder.getResIdID("icon"));
			viewHolder.name = (TextView) convertView
					.findViewById(UZResourcesIDFinder.getResIdID("name"));
			viewHolder.position = (TextView) convertView
					.findViewById(UZResourcesIDFinder.getResIdID("position"));
			viewHolder.remark = (TextView) convertView
					.findViewById(UZResourcesIDFinder.getResIdID("remark"));
			viewHolder.divider = convertView.findViewById(UZResourcesIDFinder.getResIdID("divider"));
            viewHolder.customerType = (TextView) convertView.findViewById(UZResourcesIDFinder.getResIdID("customerType"));
            viewHolder.customerTypeImg = (ImageView) convertView.findViewById(UZResourcesIDFinder.getResIdID("customerTypeImg"));

            RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) viewHolder.name.getLayoutParams();
            viewHolder.name.setLayoutParams(nameParams);
            convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Styles are reapplied on every bind, so a recycled row reflects the current ItemStyle
		// values.
		initStyles(viewHolder);
		Contact contact = mContactsList.get(position);
		String name = contact.getName();
		viewHolder.name.setText(name);
		// The icon shows the last character of the name; an empty name clears it.
		if (!TextUtils.isEmpty(name)){
			viewHolder.icon.setText(String.valueOf(name.charAt(name.length() - 1)));
		} else {
			viewHolder.icon.setText("");
		}
		String positionStr = contact.getPosition();
		// A null or empty position clears the text so a recycled row does not keep an earlier
		// contact's value.
		if (positionStr == null || positionStr.isEmpty()){
			viewHolder.position.setText("");
		} else {
			viewHolder.position.setText("(" + contact.getPosition() + ")");
		}

        // Values starting with "http", which covers https, are fetched by Glide and center-cropped
        // to the customer width and height, which ItemStyle already holds in pixels.
        if (!TextUtils.isEmpty(contact.getCustomType()) && contact.getCustomType().startsWith("http")) {
            viewHolder.customerTypeImg.setVisibility(View.VISIBLE);
            viewHolder.customerType.setVisibility(View.GONE);
            RelativeLayout.MarginLayoutParams imgParams = (RelativeLayout.MarginLayoutParams) viewHolder.customerTypeImg.getLayoutParams();
            imgParams.width = mItemStyle.itemCustomerWidth;
            imgParams.height = mItemStyle.itemCustomerHeight;
            Glide.with(this.mContext)
                    .load(contact.getCustomType())
                    .override(mItemStyle.itemCustomerWidth, mItemStyle.itemCustomerHeight)
                    .centerCrop()
                    .into(viewHolder.customerTypeImg);
        } else {
            // Any other value is tried as a local image; when no bitmap comes back, the raw value
            // is shown as text in the customer color and size.
            Bitmap customerIcon = UZUtility.getLocalImage(contact.getCustomType());
            if (customerIcon == null) {
                viewHolder.customerType.setVisibility(View.VISIBLE);
                viewHolder.customerTypeImg.setVisibility(View.GONE);
                viewHolder.customerType.setText(contact.getCustomType());
                viewHolder.customerType.setTextSize(mItemStyle.itemCustomerSize);
                viewHolder.customerType.setTextColor(mItemStyle.itemCustomerColor);
            } else {
                viewHolder.customerTypeImg.setVisibility(View.VISIBLE);
                viewHolder.customerType.setVisibility(View.GONE);
                RelativeLayout.MarginLayoutParams imgParams = (RelativeLayout.MarginLayoutParams) viewHolder.customerTypeImg.getLayoutParams();
                imgParams.width = mItemStyle.itemCustomerWidth;
                imgParams.height = mItemStyle.itemCustomerHeight;
                viewHolder.customerTypeImg.setImageBitmap(customerIcon);
            }
        }
		viewHolder.remark.setText(contact.getRemark());

		// The key is the first phonetic character as a string; a contact with an empty phonetic
		// keeps whatever key it had.
		if (!TextUtils.isEmpty(contact.getPhonetic())) {
			contact.setKey(String.valueOf(contact.getPhonetic().charAt(0)));
		}

		// An empty phonetic gives section -1, which no character matches, so sectionPosition is
		// -1, the header stays hidden and the index becomes position + 1.
		int section = getSectionForPosition(position);
		if (!TextUtils.isEmpty(contact.getPhonetic())) {
			contact.setKey(String.valueOf(contact.getPhonetic().charAt(0)));
		}
		// Example: phonetics Anna, Ben, Bob at rows 0 to 2; for Bob the section is 'B', whose
		// first row is 1, so section becomes 1 and index becomes 1.
		int sectionPosition = getPositionForSection(section);
		contact.setSection(sectionPosition);
		contact.setIndex(position - sectionPosition);

		// Section header only on the first item of each initial letter
		if (position == sectionPosition) {
			viewHolder.index.setVisibility(View.VISIBLE);
			// charAt(0) cannot fail here, because a matching sectionPosition is only ever found
			// for a row with a non-empty phonetic.
			viewHolder.index.setText(String.valueOf(contact.getPhonetic().charAt(0)));
		} else {
			viewHolder.index.setVisibility(View.GONE);
		}

		// With Anna, Ben, Bob, Anna's divider is hidden because row 1 opens 'B', while Ben's shows
		// because 'B' opens at row 1, not 2.
		if (position == mContactsList.size() - 1) {
			viewHolder.divider.setVisibility(View.GONE);
		} else {
			if (position + 1 == getPositionForSection(getSectionForPosition(position + 1))) {
				viewHolder.divider.setVisibility(View.GONE);
			} else {
				viewHolder.divider.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	private void initStyles(ViewHolder viewHolder) {
		// Heights are stored in dp in ItemStyle and converted to pixels here, with fresh
		// LayoutParams on every bind.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				UZUtility.dipToPix(mItemStyle.getSectionTitleHeight()));
		viewHolder.index.setLayoutParams(params);
		viewHolder.index
				.setBackgroundColor(mItemStyle.getSectionTitleBgColor());
		viewHolder.index.setTextColor(mItemStyle.getSectionTitleTxtColor());
		viewHolder.index.setTextSize(mItemStyle.getSectionTitleTxtSize());

		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, UZUtility.dipToPix(mItemStyle
						.getItemHeight()));
		viewHolder.itemLayout.setLayoutParams(itemParams);
		viewHolder.name.setTextColor(mItemStyle.getItemTxtColor());
		viewHolder.name.setTextSize(mItemStyle.getItemTxtSize());
		// Two separate drawables are built because each drawable keeps its own state and bounds
		// and is meant for one view.
		viewHolder.itemLayout.setBackgroundDrawable(createStateDrawable());
		viewHolder.container.setBackgroundDrawable(createStateDrawable());
	}

	private StateListDrawable createStateDrawable() {
		GradientDrawable normalDrawable = new GradientDrawable();
		normalDrawable.setColor(mItemStyle.getItemBgColor());
		GradientDrawable pressedDrawable = new GradientDrawable();
		pressedDrawable.setColor(mItemStyle.getItemActiveBgColor());
		StateListDrawable bg = new StateListDrawable();
		// The pressed entry must come first, because the empty state set matches any state and is
		// picked as soon as it is reached.
		bg.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		bg.addState(new int[] {}, normalDrawable);
		return bg;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		View container;
		LinearLayout itemLayout;
		TextView index;
		TextView icon;
		TextView name;
		TextView position;
		TextView remark;
		View divider;
        TextView customerType;
        ImageView customerTypeImg;
	}

	/**
	 * Builds an oval resized to 60 dp square and filled with the given color.
	 */
	private Drawable iconBackground(int color){
		ShapeDrawable bg = new ShapeDrawable();
		bg.setBounds(0, 0, 5, 5);
		Shape shape = new OvalShape();
		shape.resize(UZUtility.dipToPix(60), UZUtility.dipToPix(60));
		bg.getPaint().setColor(color);
		bg.setShape(shape);
		return bg;
	}
	/**
	 * Picks one of eight colors by the last character's code modulo 8; for "Li", 'i' is 105 and
	 * 105 % 8 = 1, giving the second color. Only null is checked, so any other name must be
	 * non-empty.
	 */
	private int getIconColor(String name){
		String[] colors = {"#EE82EE", "#4169E1", "#40E0D0", "#32CD32", "#FFD700", "#FFA500", "#D2691E", "#FF4500"};
		if (name == null){
			return UZUtility.parseCssColor(colors[0]);
		}
		int idx = name.charAt(name.length() - 1);
		return UZUtility.parseCssColor(colors[idx % 8]);
	}

	// 查找指定字母开头的item 的位置

	public int getPositionForSection(int section) {
		// Rows with an empty phonetic are skipped; -1 comes back when no row's first character
		// equals the given code.
		for (int i = 0; i < mContactsList.size(); i++) {
			if (TextUtils.isEmpty(mContactsList.get(i).getPhonetic()))
				continue;
			if (mContactsList.get(i).getPhonetic().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	// 获得指定item 位置的section

	public int getSectionForPosition(int position) {
		// The section is the first phonetic character's code, such as 66 for 'B'; position must
		// lie inside the list, since only emptiness is checked.
		if (mContactsList != null && mContactsList.size() > 0) {
			if (TextUtils.isEmpty(mContactsList.get(position).getPhonetic()))
				return -1;
			return mContactsList.get(position).getPhonetic().charAt(0);
		} else {
			return -1;
		}
	}

	/**
	 * Returns an empty array; sections exist only as the character codes used by the two lookups
	 * above.
	 */
	public Object[] getSections() {
		return new Object[0];
	}
}
