/*
 * Holds ordered integer arrays, one per component name, plus int constants that give positions
 * within some of them. A reader picks an array and uses a constant as its index, so each constant
 * only means something against the array its name starts with. In every array the values ascend,
 * and one value can sit at different positions in different arrays. Adding or removing an entry
 * shifts every later position, so any matching constant must be renumbered along with the array.
 */
package com.google.android.material;

public final class R$styleable {
  /**
   * Nine entries at indices 0 to 8. Because values ascend, the three smaller values come first,
   * which puts 2130969011 at index 3.
   */
  public static final int[] AppBarLayout = {
      16842964,
      16843919,
      16844096,
      2130969011,
      2130969040,
      2130969404,
      2130969405,
      2130969406,
      2130969752
  };

  public static final int[] AppBarLayout_Layout = {2130969400, 2130969401, 2130969402};

  public static final int[] BaseProgressIndicator = {
      16843065,
      2130969140,
      2130969237,
      2130969507,
      2130969692,
      2130969694,
      2130969940,
      2130969943,
      2130969948
  };

  /**
   * 17 entries. 2130969011 sits at index 2 here but at index 3 in AppBarLayout, so a position
   * learned from one array cannot be reused in another.
   */
  public static final int[] BottomAppBar = {
      2130968618,
      2130968662,
      2130969011,
      2130969058,
      2130969059,
      2130969060,
      2130969061,
      2130969062,
      2130969063,
      2130969064,
      2130969144,
      2130969503,
      2130969566,
      2130969592,
      2130969594,
      2130969595,
      2130969655
  };

  /**
   * 24 entries at indices 0 to 23. 2130969679 is at index 21 here but at index 0 in MaterialShape.
   */
  public static final int[] BottomSheetBehavior_Layout = {
      16843039,
      16843040,
      16843840,
      2130968662,
      2130968687,
      2130968688,
      2130968689,
      2130968690,
      2130968691,
      2130968693,
      2130968694,
      2130968695,
      2130968696,
      2130969129,
      2130969433,
      2130969434,
      2130969435,
      2130969592,
      2130969594,
      2130969595,
      2130969599,
      2130969679,
      2130969687,
      2130969691
  };

  /**
   * 13 entries. The values jump from 2130968750 to 2130968752, so an index cannot be worked out
   * from a value's distance to the first value.
   */
  public static final int[] CardView = {
      16843071,
      16843072,
      2130968748,
      2130968749,
      2130968750,
      2130968752,
      2130968753,
      2130968754,
      2130968917,
      2130968918,
      2130968920,
      2130968921,
      2130968923
  };

  /**
   * Eleven consecutive values with no gaps, so here alone index equals value minus 2130968756. For
   * example, index 4 holds 2130968760.
   */
  public static final int[] Carousel = {
      2130968756,
      2130968757,
      2130968758,
      2130968759,
      2130968760,
      2130968761,
      2130968762,
      2130968763,
      2130968764,
      2130968765,
      2130968766
  };

  /**
   * 42 entries. Seven smaller values lead, so the first value of the larger run, 2130968775, is at
   * index 7.
   */
  public static final int[] Chip = {
      16842804,
      16842901,
      16842904,
      16842923,
      16843039,
      16843087,
      16843237,
      2130968775,
      2130968776,
      2130968780,
      2130968781,
      2130968784,
      2130968785,
      2130968786,
      2130968788,
      2130968789,
      2130968790,
      2130968791,
      2130968792,
      2130968793,
      2130968794,
      2130968799,
      2130968800,
      2130968801,
      2130968803,
      2130968819,
      2130968820,
      2130968821,
      2130968822,
      2130968823,
      2130968824,
      2130968825,
      2130969027,
      2130969141,
      2130969218,
      2130969222,
      2130969657,
      2130969679,
      2130969687,
      2130969696,
      2130969864,
      2130969879
  };

  public static final int[] ChipGroup = {
      2130968774,
      2130968795,
      2130968796,
      2130968797,
      2130969676,
      2130969708,
      2130969709
  };

  /**
   * 2130968816 in ClockHandView is a different value from 2130968815 here, so the two arrays share
   * no entries.
   */
  public static final int[] ClockFaceView = {2130968815, 2130968818};

  /**
   * 2130969471 is at index 1 here and at index 0 in RadialViewGroup.
   */
  public static final int[] ClockHandView = {2130968816, 2130969471, 2130969677};

  public static final int[] ExtendedFloatingActionButton = {
      2130968829,
      2130969011,
      2130969050,
      2130969051,
      2130969141,
      2130969696,
      2130969700
  };

  /**
   * 2130968685 is at index 0 here and is also the only entry of
   * FloatingActionButton_Behavior_Layout.
   */
  public static final int[] ExtendedFloatingActionButton_Behavior_Layout = {2130968685, 2130968686};

  /**
   * 24 entries. 16842766 is the only value below the 2130968662 run, so it takes index 0.
   */
  public static final int[] FloatingActionButton = {
      16842766,
      2130968662,
      2130968663,
      2130968700,
      2130969011,
      2130969027,
      2130969065,
      2130969066,
      2130969141,
      2130969153,
      2130969250,
      2130969251,
      2130969252,
      2130969253,
      2130969254,
      2130969255,
      2130969256,
      2130969496,
      2130969630,
      2130969657,
      2130969679,
      2130969687,
      2130969696,
      2130969970
  };

  public static final int[] FloatingActionButton_Behavior_Layout = {2130968685};

  public static final int[] FlowLayout = {2130969308, 2130969409};

  public static final int[] ForegroundLinearLayout = {16843017, 16843264, 2130969124};

  /**
   * Eight entries that also appear in BottomSheetBehavior_Layout except 2130969597 at index 6.
   * 2130969599 is at index 7 here but at index 20 there.
   */
  public static final int[] Insets = {2130969433, 2130969434, 2130969435, 2130969592, 2130969594, 2130969595, 2130969597, 2130969599};

  public static final int[] LinearProgressIndicator = {2130969235, 2130969239};

  public static final int[] MaterialAutoCompleteTextView = {16843296, 16843916, 2130969003, 2130969703, 2130969704, 2130969705, 2130969706};

  /**
   * 22 entries. Indices 1 to 4 hold the same four values as indices 0 to 3 of
   * MaterialCalendarItem.
   */
  public static final int[] MaterialButton = {
      16842964,
      16843191,
      16843192,
      16843193,
      16843194,
      16843237,
      2130968662,
      2130968663,
      2130968934,
      2130969011,
      2130969217,
      2130969219,
      2130969220,
      2130969221,
      2130969223,
      2130969224,
      2130969657,
      2130969679,
      2130969687,
      2130969755,
      2130969756,
      2130969925
  };

  public static final int[] MaterialButtonToggleGroup = {16842766, 2130968773, 2130969676, 2130969709};

  public static final int[] MaterialCalendar = {
      16843277,
      2130968662,
      2130968962,
      2130968963,
      2130968964,
      2130968965,
      2130969572,
      2130969642,
      2130970003,
      2130970004,
      2130970005
  };

  /**
   * Ten entries. The run 2130969289, 2130969301 and 2130969302 is not consecutive, so positions
   * follow order rather than value gaps.
   */
  public static final int[] MaterialCalendarItem = {16843191, 16843192, 16843193, 16843194, 2130969289, 2130969301, 2130969302, 2130969309, 2130969310, 2130969315};

  public static final int[] MaterialCardView = {
      16843237,
      2130968751,
      2130968775,
      2130968777,
      2130968778,
      2130968779,
      2130968780,
      2130969657,
      2130969679,
      2130969687,
      2130969745,
      2130969755,
      2130969756
  };

  /**
   * Eleven entries. 2130969972 is the last entry, at index 10 here and at index 1 in
   * MaterialRadioButton.
   */
  public static final int[] MaterialCheckBox = {
      16843015,
      2130968725,
      2130968727,
      2130968729,
      2130968730,
      2130968735,
      2130968767,
      2130968782,
      2130969029,
      2130969036,
      2130969972
  };

  public static final int[] MaterialRadioButton = {2130968735, 2130969972};

  /**
   * Two entries at indices 0 and 1. The same pair sits near the end of many larger arrays, for
   * example at 21 and 22 in BottomSheetBehavior_Layout.
   */
  public static final int[] MaterialShape = {2130969679, 2130969687};

  /**
   * Shares indices 1 and 2 with MaterialTextView but differs at index 0, so an index of 0 reads
   * different values in the two arrays.
   */
  public static final int[] MaterialTextAppearance = {16843958, 16844159, 2130969408};

  public static final int[] MaterialTextView = {16842804, 16844159, 2130969408};

  public static final int[] MaterialToolbar = {2130969428, 2130969430, 2130969566, 2130969764, 2130969911};

  public static final int[] RadialViewGroup = {2130969471};

  public static final int[] ScrollingViewBehavior_Layout = {2130968692};

  public static final int[] SearchBar = {
      16842804,
      16843087,
      16843088,
      2130968662,
      2130968967,
      2130968969,
      2130969011,
      2130969123,
      2130969142,
      2130969566,
      2130969755,
      2130969756,
      2130969909
  };

  /**
   * 29 entries, with seven smaller values at indices 0 to 6 ahead of the 2130968630 run.
   */
  public static final int[] SearchView = {
      16842804,
      16842970,
      16843039,
      16843087,
      16843088,
      16843296,
      16843364,
      2130968630,
      2130968631,
      2130968645,
      2130968652,
      2130968662,
      2130968819,
      2130968900,
      2130968968,
      2130969130,
      2130969134,
      2130969142,
      2130969225,
      2130969331,
      2130969637,
      2130969638,
      2130969667,
      2130969668,
      2130969669,
      2130969762,
      2130969771,
      2130969971,
      2130969984
  };

  /**
   * Ten values with 2130968934 absent. Up to index 4, the index is the value minus 2130968929.
   * From index 5 on, it is one less than that, for example 2130968935 at index 5.
   */
  public static final int[] ShapeAppearance = {
      2130968929,
      2130968930,
      2130968931,
      2130968932,
      2130968933,
      2130968935,
      2130968936,
      2130968937,
      2130968938,
      2130968939
  };

  public static final int[] SideSheetBehavior_Layout = {
      16843039,
      16843040,
      16843840,
      2130968662,
      2130968687,
      2130968928,
      2130969679,
      2130969687
  };

  public static final int[] SnackbarLayout = {
      16843039,
      2130968612,
      2130968634,
      2130968659,
      2130968662,
      2130968663,
      2130969011,
      2130969491,
      2130969679,
      2130969687
  };

  /**
   * Three entries whose values all fall below the 2130968612-and-up range used elsewhere.
   */
  public static final int[] TabItem = {16842754, 16842994, 16843087};

  /**
   * 27 entries at indices 0 to 26, matching the TabLayout_ constants below. 2130969807 and
   * 2130969810 are absent, so index 22 holds 2130969808 and index 26 holds 2130969813.
   */
  public static final int[] TabLayout = {
      2130969785,
      2130969786,
      2130969787,
      2130969788,
      2130969789,
      2130969790,
      2130969791,
      2130969792,
      2130969793,
      2130969794,
      2130969795,
      2130969796,
      2130969797,
      2130969798,
      2130969799,
      2130969800,
      2130969801,
      2130969802,
      2130969803,
      2130969804,
      2130969805,
      2130969806,
      2130969808,
      2130969809,
      2130969811,
      2130969812,
      2130969813
  };

  /**
   * 16 entries. Only indices 0 and 3 have named constants at the end of this class.
   */
  public static final int[] TextAppearance = {
      16842901,
      16842902,
      16842903,
      16842904,
      16842906,
      16842907,
      16843105,
      16843106,
      16843107,
      16843108,
      16843692,
      16844165,
      2130969111,
      2130969120,
      2130969819,
      2130969874
  };

  public static final int[] TextInputEditText = {2130969869};

  /**
   * 74 entries, the longest array here. The position of any value past the start has to be counted
   * and cannot be computed from the value.
   */
  public static final int[] TextInputLayout = {
      16842766,
      16842906,
      16843039,
      16843071,
      16843088,
      16843095,
      16843098,
      2130968708,
      2130968709,
      2130968710,
      2130968711,
      2130968712,
      2130968713,
      2130968714,
      2130968715,
      2130968716,
      2130968717,
      2130968718,
      2130968940,
      2130968941,
      2130968942,
      2130968943,
      2130968944,
      2130968945,
      2130968948,
      2130968949,
      2130969017,
      2130969018,
      2130969019,
      2130969020,
      2130969021,
      2130969022,
      2130969023,
      2130969024,
      2130969030,
      2130969031,
      2130969032,
      2130969033,
      2130969034,
      2130969035,
      2130969037,
      2130969038,
      2130969041,
      2130969136,
      2130969137,
      2130969138,
      2130969139,
      2130969145,
      2130969146,
      2130969147,
      2130969148,
      2130969603,
      2130969604,
      2130969605,
      2130969606,
      2130969607,
      2130969617,
      2130969618,
      2130969619,
      2130969626,
      2130969627,
      2130969628,
      2130969679,
      2130969687,
      2130969735,
      2130969736,
      2130969737,
      2130969738,
      2130969739,
      2130969740,
      2130969741,
      2130969768,
      2130969769,
      2130969770
  };

  /**
   * Three entries, which the ThemeEnforcement_ constants below address as indices 0 to 2.
   */
  public static final int[] ThemeEnforcement = {16842804, 2130969025, 2130969026};

  /*
   * Indices into the arrays above that Material's TabLayout reads (the AAR ships no R); each is the attribute's
   * position in its array.
   */
  public static int TabLayout_tabBackground = 0;
  /**
   * This constant reads TabLayout[1], 2130969786. Up to index 21, each consecutive constant
   * matches the next consecutive value.
   */
  public static int TabLayout_tabContentStart = 1;
  public static int TabLayout_tabGravity = 2;
  public static int TabLayout_tabIconTint = 3;
  public static int TabLayout_tabIconTintMode = 4;
  public static int TabLayout_tabIndicator = 5;
  public static int TabLayout_tabIndicatorAnimationDuration = 6;
  public static int TabLayout_tabIndicatorAnimationMode = 7;
  public static int TabLayout_tabIndicatorColor = 8;
  public static int TabLayout_tabIndicatorFullWidth = 9;
  public static int TabLayout_tabIndicatorGravity = 10;
  public static int TabLayout_tabIndicatorHeight = 11;
  public static int TabLayout_tabInlineLabel = 12;
  public static int TabLayout_tabMaxWidth = 13;
  public static int TabLayout_tabMinWidth = 14;
  public static int TabLayout_tabMode = 15;
  public static int TabLayout_tabPadding = 16;
  public static int TabLayout_tabPaddingBottom = 17;
  public static int TabLayout_tabPaddingEnd = 18;
  public static int TabLayout_tabPaddingStart = 19;
  public static int TabLayout_tabPaddingTop = 20;
  public static int TabLayout_tabRippleColor = 21;
  /**
   * Index 22 holds 2130969808 rather than the first value plus 22, because 2130969807 is absent
   * from the array.
   */
  public static int TabLayout_tabSelectedTextAppearance = 22;
  public static int TabLayout_tabSelectedTextColor = 23;
  public static int TabLayout_tabTextAppearance = 24;
  public static int TabLayout_tabTextColor = 25;
  /**
   * 26 is TabLayout.length minus 1. Any larger index would make the array read throw
   * ArrayIndexOutOfBoundsException.
   */
  public static int TabLayout_tabUnboundedRipple = 26;
  /**
   * These constants index ThemeEnforcement, where index 0 holds 16842804, the same value found at
   * index 0 of MaterialTextView.
   */
  public static int ThemeEnforcement_android_textAppearance = 0;
  public static int ThemeEnforcement_enforceMaterialTheme = 1;
  public static int ThemeEnforcement_enforceTextAppearance = 2;
  /**
   * Index 0 reads 16842901 and index 3 reads 16842904 from TextAppearance. Indices 1 and 2 have no
   * named constant.
   */
  public static int TextAppearance_android_textSize = 0;
  public static int TextAppearance_android_textColor = 3;
}
