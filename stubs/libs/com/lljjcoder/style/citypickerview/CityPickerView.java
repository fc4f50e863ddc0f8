// Stand-in for the CityPicker library's CityPickerView (com.lljjcoder.style.citypickerview),
// written from this app's calls: a dialog with a province, a city and a district list, filled from
// the region data shipped with it (stubs/res/raw/citypicker_regions.json); picking a province or a
// city refills the lists right of it, and the confirm button reports the three picked.
package com.lljjcoder.style.citypickerview;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.R;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * init must come before showCityPicker, whose dialog, sizes and region data all use its context,
 * while setConfig and setOnCityItemClickListener only need to come before it. Each showCityPicker
 * call rereads the region data and builds its own three columns. The three picked indexes live in
 * one array that the column clicks change and the refresh action redraws. The cancel text, the
 * back key and a touch outside the dialog call onCancel, while confirm dismisses the dialog and
 * reports only onSelected.
 */
public class CityPickerView {
    private Context context;
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;

    public void init(Context context) {
        this.context = context;
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    /** Opens the picker on the configured region (or the first one). */
    public void showCityPicker() {
        final List<ProvinceBean> provinces = loadRegions(context, config.showGAT);
        final int[] pick = new int[3];
        pick[0] = indexOf(provinceNames(provinces), config.province);
        List<CityBean> cities = provinces.get(pick[0]).getCities();
        pick[1] = indexOf(cityNames(cities), config.city);
        pick[2] = indexOf(districtNames(cities.get(pick[1]).getDistricts()), config.district);

        final Column provinceColumn = new Column();
        final Column cityColumn = new Column();
        final Column districtColumn = new Column();
        final Runnable refresh = () -> {
            List<CityBean> shownCities = provinces.get(pick[0]).getCities();
            provinceColumn.show(provinceNames(provinces), pick[0]);
            cityColumn.show(cityNames(shownCities), pick[1]);
            districtColumn.show(districtNames(shownCities.get(pick[1]).getDistricts()), pick[2]);
        };
        provinceColumn.list.setOnItemClickListener((parent, view, position, id) -> {
            pick[0] = position;
            pick[1] = 0;
            pick[2] = 0;
            refresh.run();
        });
        cityColumn.list.setOnItemClickListener((parent, view, position, id) -> {
            pick[1] = position;
            pick[2] = 0;
            refresh.run();
        });
        districtColumn.list.setOnItemClickListener((parent, view, position, id) -> {
            pick[2] = position;
            refresh.run();
        });
        refresh.run();

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(config.titleBackgroundColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText("取消", Color.GRAY);
        TextView title = barText(config.title, Color.BLACK);
        title.setGravity(Gravity.CENTER);
        TextView confirm = barText("确定", config.confirmTextColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(confirm);
        root.addView(bar);

        LinearLayout columns = new LinearLayout(context);
        int height = config.visibleItemsCount * dp(44);
        for (Column column : new Column[]{provinceColumn, cityColumn, districtColumn}) {
            columns.addView(column.list, new LinearLayout.LayoutParams(0, height, 1f));
        }
        root.addView(columns);
        dialog.setContentView(root);

        cancel.setOnClickListener(v -> dialog.cancel());
        dialog.setOnCancelListener(d -> {
            if (listener != null) listener.onCancel();
        });
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            ProvinceBean province = provinces.get(pick[0]);
            CityBean city = province.getCities().get(pick[1]);
            if (listener != null) listener.onSelected(province, city, city.getDistricts().get(pick[2]));
        });
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (config.showBackground) window.setDimAmount(0.5f);
            else window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    private TextView barText(String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(16);
        view.setPadding(dp(16), dp(12), dp(16), dp(12));
        return view;
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** One list of names; the picked row shows its name in the confirm colour. */
    private final class Column extends BaseAdapter {
        final ListView list = new ListView(context);
        private List<String> names = Collections.emptyList();
        private int picked;

        Column() {
            list.setAdapter(this);
            list.setDivider(new ColorDrawable(config.lineColor));
            list.setDividerHeight(config.lineHeight);
        }

        void show(List<String> names, int picked) {
            this.names = names;
            this.picked = picked;
            notifyDataSetChanged();
            list.setSelection(picked);
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                if (config.customItemLayout != 0) {
                    row = LayoutInflater.from(context).inflate(config.customItemLayout, parent, false);
                } else {
                    TextView text = new TextView(context);
                    text.setGravity(Gravity.CENTER);
                    text.setPadding(0, dp(12), 0, dp(12));
                    row = text;
                }
                row.setTag(nameView(row).getTextColors());
            }
            TextView name = nameView(row);
            name.setText(names.get(position));
            if (position == picked) name.setTextColor(config.confirmTextColor);
            else name.setTextColor((ColorStateList) row.getTag());
            return row;
        }

        private TextView nameView(View row) {
            return (TextView) (config.customItemTextViewId != 0 ? row.findViewById(config.customItemTextViewId) : row);
        }
    }

    private static int indexOf(List<String> names, String name) {
        return Math.max(0, names.indexOf(name));
    }

    private static List<String> provinceNames(List<ProvinceBean> provinces) {
        List<String> names = new ArrayList<>();
        for (ProvinceBean province : provinces) names.add(province.getName());
        return names;
    }

    private static List<String> cityNames(List<CityBean> cities) {
        List<String> names = new ArrayList<>();
        for (CityBean city : cities) names.add(city.getName());
        return names;
    }

    private static List<String> districtNames(List<DistrictBean> districts) {
        List<String> names = new ArrayList<>();
        for (DistrictBean district : districts) names.add(district.getName());
        return names;
    }

    /** The shipped region data; Hong Kong, Macao and Taiwan ("gat") only when asked for. */
    private static List<ProvinceBean> loadRegions(Context context, boolean showGAT) {
        try (InputStream in = context.getResources().openRawResource(R.raw.citypicker_regions)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            JSONArray provinceArray = new JSONArray(bytes.toString("UTF-8"));
            List<ProvinceBean> provinces = new ArrayList<>();
            for (int p = 0; p < provinceArray.length(); p++) {
                JSONObject province = provinceArray.getJSONObject(p);
                if (province.optBoolean("gat") && !showGAT) continue;
                JSONArray cityArray = province.getJSONArray("cities");
                List<CityBean> cities = new ArrayList<>();
                for (int c = 0; c < cityArray.length(); c++) {
                    JSONObject city = cityArray.getJSONObject(c);
                    JSONArray districtArray = city.getJSONArray("districts");
                    List<DistrictBean> districts = new ArrayList<>();
                    for (int d = 0; d < districtArray.length(); d++) {
                        JSONObject district = districtArray.getJSONObject(d);
                        districts.add(new DistrictBean(district.getString("id"), district.getString("name")));
                    }
                    cities.add(new CityBean(city.getString("id"), city.getString("name"), districts));
                }
                provinces.add(new ProvinceBean(province.getString("id"), province.getString("name"), cities));
            }
            return provinces;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Unreadable region data", e);
        }
    }
}
