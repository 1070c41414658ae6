// Stand-in for PowerMenu's PowerMenu: a PopupWindow holding a ListView of item titles.
package com.skydoves.powermenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PowerMenu {
    private final Builder builder;
    private final ListView listView;
    private final PopupWindow popupWindow;

    private PowerMenu(final Builder builder) {
        this.builder = builder;
        listView = new ListView(builder.context);
        listView.setAdapter(new ArrayAdapter<PowerMenuItem>(builder.context, android.R.layout.simple_list_item_1, builder.items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                PowerMenuItem item = getItem(position);
                view.setText(item.title);
                view.setTextColor(item.isSelected ? builder.selectedTextColor : builder.textColor);
                view.setBackgroundColor(item.isSelected ? builder.selectedMenuColor : builder.menuColor);
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (builder.itemClickListener != null) {
                    builder.itemClickListener.onItemClick(position, builder.items.get(position));
                }
            }
        });
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.menuColor);
        background.setCornerRadius(builder.menuRadius);
        listView.setBackground(background);
        float density = builder.context.getResources().getDisplayMetrics().density;
        popupWindow = new PopupWindow(listView, (int) (220 * density), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setElevation(builder.menuShadow);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Outside touches reach backgroundClickListener only through ACTION_OUTSIDE here,
                // whereas the PowerMenu library draws its own dimmed background view and calls
                // that listener when the background is clicked.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE && builder.backgroundClickListener != null) {
                    builder.backgroundClickListener.onClick(v);
                    return true;
                }
                return false;
            }
        });
    }

    public void showAsDropDown(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public static class Builder {
        private final Context context;
        private final List<PowerMenuItem> items = new ArrayList<>();
        private float menuRadius, menuShadow;
        private int textColor = Color.BLACK, selectedTextColor = Color.BLACK;
        private int menuColor = Color.WHITE, selectedMenuColor = Color.WHITE;
        private View.OnClickListener backgroundClickListener;
        private OnMenuItemClickListener<PowerMenuItem> itemClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addItemList(List<PowerMenuItem> itemList) {
            items.addAll(itemList);
            return this;
        }

        /**
         * The animation is ignored here and the popup just appears, unlike PowerMenu, which plays
         * the chosen MenuAnimation when showing.
         */
        public Builder setAnimation(MenuAnimation animation) {
            return this;
        }

        public Builder setMenuRadius(float radius) {
            menuRadius = radius;
            return this;
        }

        public Builder setMenuShadow(float shadow) {
            menuShadow = shadow;
            return this;
        }

        public Builder setTextColor(int color) {
            textColor = color;
            return this;
        }

        public Builder setSelectedTextColor(int color) {
            selectedTextColor = color;
            return this;
        }

        public Builder setMenuColor(int color) {
            menuColor = color;
            return this;
        }

        public Builder setSelectedMenuColor(int color) {
            selectedMenuColor = color;
            return this;
        }

        public Builder setOnBackgroundClickListener(View.OnClickListener listener) {
            backgroundClickListener = listener;
            return this;
        }

        public Builder setOnMenuItemClickListener(OnMenuItemClickListener<PowerMenuItem> listener) {
            itemClickListener = listener;
            return this;
        }

        public PowerMenu build() {
            return new PowerMenu(this);
        }
    }
}
