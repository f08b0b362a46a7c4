/*
 * Cascading picker of levelCount levels (e.g. company then project). Level 0's entries are asked
 * for as soon as the level listener is set; picking an entry asks for the next level's entries with
 * the ids chosen so far, and picking one on the last level reports the whole choice. A tab per
 * opened level shows the entry chosen there, and tapping it goes back to that level. Entries arrive
 * through the AddressLoader handed to the listener; entries for a request that has since been
 * replaced are dropped.
 */
package com.dalteto.mobile.widget.bottomdialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalteto.mobile.ydzj.shop.R;

import java.util.ArrayList;
import java.util.Arrays;

public class AddressPicker extends LinearLayout {

    private final DialogItem[] selected;
    private final LinearLayout tabLayout;
    private final ListView listView;
    private ArrayList<DialogItem> shownItems = new ArrayList<>();
    private int currentLevel;
    private int requestCount;
    private OnLevelChangeListener onLevelChangeListener;
    private AddressSelectListener addressSelectListener;

    /**
     * Asked for the entries of a level, with the ids chosen on levels 0, 1 and 2 (null where none
     * is chosen); the entries go to the loader.
     */
    public interface OnLevelChangeListener {
        void onLevelChange(int level, String provinceId, String cityId, String districtId, AddressLoader loader);
    }

    public interface AddressLoader {
        void loadItems(ArrayList<DialogItem> items);
    }

    public AddressPicker(Context context, int levelCount) {
        super(context);
        selected = new DialogItem[levelCount];
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_address_picker, this);
        tabLayout = findViewById(R.id.ll_address_picker_tabs);
        listView = findViewById(R.id.lv_address_picker_items);
        findViewById(R.id.iv_address_picker_close).setOnClickListener(view -> {
            if (addressSelectListener != null) {
                addressSelectListener.onClose();
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            selected[currentLevel] = shownItems.get(position);
            Arrays.fill(selected, currentLevel + 1, selected.length, null);
            if (currentLevel == selected.length - 1) {
                if (addressSelectListener != null) {
                    addressSelectListener.onAddressSelected(new ArrayList<>(Arrays.asList(selected)));
                }
            } else {
                showLevel(currentLevel + 1);
            }
        });
    }

    public void setOnLevelChangeListener(OnLevelChangeListener listener) {
        onLevelChangeListener = listener;
        showLevel(0);
    }

    public void setAddressSelectListener(AddressSelectListener listener) {
        addressSelectListener = listener;
    }

    private void showLevel(int level) {
        currentLevel = level;
        tabLayout.removeAllViews();
        for (int i = 0; i <= level; i++) {
            int tabLevel = i;
            TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_address_picker_tab, tabLayout, false);
            if (selected[i] != null) {
                tab.setText(selected[i].getName());
            } else {
                tab.setText(R.string.address_picker_choose);
            }
            tab.setTextColor(getResources().getColor(i == level ? R.color.blue_text_color : R.color.commond_text_color));
            tab.setOnClickListener(view -> showLevel(tabLevel));
            tabLayout.addView(tab);
        }
        showItems(new ArrayList<>());
        int request = ++requestCount;
        onLevelChangeListener.onLevelChange(level, idAt(0), idAt(1), idAt(2), items -> {
            if (currentLevel == level && requestCount == request) {
                showItems(items);
            }
        });
    }

    private String idAt(int level) {
        return level < selected.length && selected[level] != null ? selected[level].getId() : null;
    }

    private void showItems(ArrayList<DialogItem> items) {
        shownItems = items;
        ArrayList<String> names = new ArrayList<>();
        for (DialogItem item : items) {
            names.add(item.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_address_picker, names));
    }
}
