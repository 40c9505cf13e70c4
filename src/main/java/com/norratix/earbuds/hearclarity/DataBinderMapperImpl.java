/*
 * Resolves data-binding objects for this module's fifteen layouts. getDataBinder turns an R.layout
 * id into a local constant through INTERNAL_LAYOUT_ID_LOOKUP. It then checks that the root view's
 * tag is the matching "layout/<name>_0" string and constructs the binding class for that layout.
 * getLayoutId goes the other way, from tag string to R.layout id, through InnerLayoutIdLookup. The
 * two maps and the switch must stay in step: a layout missing from one of them is either never
 * found or rejected by its tag check. collectDependencies names two further mappers, and
 * convertBrIdToString knows a single binding id.
 */
package com.norratix.earbuds.hearclarity;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norratix.earbuds.hearclarity.databinding.ActivityAboutBindingImpl;
import com.norratix.earbuds.hearclarity.databinding.ActivityDeviceListBindingImpl;
import com.norratix.earbuds.hearclarity.databinding.ActivityGuideBindingImpl;
import com.norratix.earbuds.hearclarity.databinding.ActivityMainBindingImpl;
import com.norratix.earbuds.hearclarity.databinding.ActivitySettingBindingImpl;
import com.norratix.earbuds.hearclarity.databinding.ActivitySplashBindingImpl;
import com.norratix.earbuds.hearclarity.databinding.FragmentAudiometryBindingImpl;
import com.norratix.earbuds.hearclarity.databinding.FragmentHomeBindingImpl;
import com.norratix.earbuds.hearclarity.databinding.FragmentMineBindingImpl;
import com.norratix.earbuds.hearclarity.databinding.ItemBrandBindingImpl;
import com.norratix.earbuds.hearclarity.databinding.ItemDevicesBindingImpl;
import com.norratix.earbuds.hearclarity.databinding.ItemMixModeBindingImpl;
import com.norratix.earbuds.hearclarity.databinding.ItemModelsBindingImpl;
import com.norratix.earbuds.hearclarity.databinding.OtaBleLayoutBindingImpl;
import com.norratix.earbuds.hearclarity.databinding.TabItemLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 is left free
   * to mean that a layout has no case here.
   */
  private static final int LAYOUT_ACTIVITYABOUT = 1;

  private static final int LAYOUT_ACTIVITYDEVICELIST = 2;

  private static final int LAYOUT_ACTIVITYGUIDE = 3;

  private static final int LAYOUT_ACTIVITYMAIN = 4;

  private static final int LAYOUT_ACTIVITYSETTING = 5;

  private static final int LAYOUT_ACTIVITYSPLASH = 6;

  private static final int LAYOUT_FRAGMENTAUDIOMETRY = 7;

  private static final int LAYOUT_FRAGMENTHOME = 8;

  private static final int LAYOUT_FRAGMENTMINE = 9;

  private static final int LAYOUT_ITEMBRAND = 10;

  private static final int LAYOUT_ITEMDEVICES = 11;

  private static final int LAYOUT_ITEMMIXMODE = 12;

  private static final int LAYOUT_ITEMMODELS = 13;

  private static final int LAYOUT_OTABLELAYOUT = 14;

  private static final int LAYOUT_TABITEMLAYOUT = 15;

  /**
   * Keys are R.layout ids and values are the local constants above; the capacity of 15 equals the
   * number of entries put in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(15);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_about, LAYOUT_ACTIVITYABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_device_list, LAYOUT_ACTIVITYDEVICELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_guide, LAYOUT_ACTIVITYGUIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting, LAYOUT_ACTIVITYSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_audiometry, LAYOUT_FRAGMENTAUDIOMETRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home, LAYOUT_FRAGMENTHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_mine, LAYOUT_FRAGMENTMINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_brand, LAYOUT_ITEMBRAND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_devices, LAYOUT_ITEMDEVICES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_mix_mode, LAYOUT_ITEMMIXMODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_models, LAYOUT_ITEMMODELS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ota_ble_layout, LAYOUT_OTABLELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tab_item_layout, LAYOUT_TABITEMLAYOUT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
      int layoutId) {
    // For example R.layout.activity_main maps to 4 and reaches the LAYOUT_ACTIVITYMAIN case, while
    // an id not registered here maps to 0, skips the whole block and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // An untagged root is an error rather than a miss: it throws instead of returning null, and
      // so does a tagged root whose tag fails its case below.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYABOUT: {
          // The tag must equal this exact string, so each layout accepts one tag only; any other
          // value, such as the tag of a different layout, throws IllegalArgumentException naming
          // the received tag.
          if ("layout/activity_about_0".equals(tag)) {
            return new ActivityAboutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_about is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEVICELIST: {
          if ("layout/activity_device_list_0".equals(tag)) {
            return new ActivityDeviceListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_device_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGUIDE: {
          if ("layout/activity_guide_0".equals(tag)) {
            return new ActivityGuideBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_guide is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTING: {
          if ("layout/activity_setting_0".equals(tag)) {
            return new ActivitySettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPLASH: {
          if ("layout/activity_splash_0".equals(tag)) {
            return new ActivitySplashBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAUDIOMETRY: {
          if ("layout/fragment_audiometry_0".equals(tag)) {
            return new FragmentAudiometryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_audiometry is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOME: {
          if ("layout/fragment_home_0".equals(tag)) {
            return new FragmentHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMINE: {
          if ("layout/fragment_mine_0".equals(tag)) {
            return new FragmentMineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_mine is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMBRAND: {
          if ("layout/item_brand_0".equals(tag)) {
            return new ItemBrandBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_brand is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDEVICES: {
          if ("layout/item_devices_0".equals(tag)) {
            return new ItemDevicesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_devices is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMIXMODE: {
          if ("layout/item_mix_mode_0".equals(tag)) {
            return new ItemMixModeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_mix_mode is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMODELS: {
          if ("layout/item_models_0".equals(tag)) {
            return new ItemModelsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_models is invalid. Received: " + tag);
        }
        case  LAYOUT_OTABLELAYOUT: {
          if ("layout/ota_ble_layout_0".equals(tag)) {
            return new OtaBleLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ota_ble_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_TABITEMLAYOUT: {
          if ("layout/tab_item_layout_0".equals(tag)) {
            return new TabItemLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for tab_item_layout is invalid. Received: " + tag);
        }
      }
    }
    // Reached for any layout id the lookup does not know.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array returns null before any lookup, and the tag is read from the first
    // view only. No layout has a case in this switch, so a known layout with a tagged first view
    // still returns null, while an untagged first view throws.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0; for example "layout/fragment_home_0" gives
    // R.layout.fragment_home.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, as "_all"; SparseArray.get returns null for any other id, and that
    // null is passed straight back.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Holds two further mappers, one from the androidx data-binding base adapters and one from
    // com.chad.library; each call creates new instances of both.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.chad.library.DataBinderMapperImpl());
    return result;
  }

  /**
   * Keeping the map in a nested class defers building it until the first lookup, since Java
   * initializes a nested class only when it is first used.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The keys are the same tag strings that getDataBinder compares, and each value is the
     * R.layout id that INTERNAL_LAYOUT_ID_LOOKUP maps to a local constant, so a tag leads back to
     * its binding.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(15);

    static {
      sKeys.put("layout/activity_about_0", R.layout.activity_about);
      sKeys.put("layout/activity_device_list_0", R.layout.activity_device_list);
      sKeys.put("layout/activity_guide_0", R.layout.activity_guide);
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_setting_0", R.layout.activity_setting);
      sKeys.put("layout/activity_splash_0", R.layout.activity_splash);
      sKeys.put("layout/fragment_audiometry_0", R.layout.fragment_audiometry);
      sKeys.put("layout/fragment_home_0", R.layout.fragment_home);
      sKeys.put("layout/fragment_mine_0", R.layout.fragment_mine);
      sKeys.put("layout/item_brand_0", R.layout.item_brand);
      sKeys.put("layout/item_devices_0", R.layout.item_devices);
      sKeys.put("layout/item_mix_mode_0", R.layout.item_mix_mode);
      sKeys.put("layout/item_models_0", R.layout.item_models);
      sKeys.put("layout/ota_ble_layout_0", R.layout.ota_ble_layout);
      sKeys.put("layout/tab_item_layout_0", R.layout.tab_item_layout);
    }
  }
}
