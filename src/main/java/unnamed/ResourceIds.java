/*
 * Holds attribute tables for tab strips and a radio image view in the form Android uses for
 * styleable resources. Each int array lists attribute ids, and each int constant whose name starts
 * with an array's name is an index into that array.
 */
package unnamed;

public final class ResourceIds {
	public static final class Styleable {
		/**
		 * This array has eleven entries, matched by indices 0 to 10 below.
		 */
		public static final int[] PagerSlidingTab = { 0x7f010000, 0x7f010001,
				0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
				0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a };
		public static final int PagerSlidingTab_indicatorColor = 0;
		public static final int PagerSlidingTab_underlineColor = 1;
		public static final int PagerSlidingTab_dividerColor = 2;
		public static final int PagerSlidingTab_indicatorHeight = 3;
		public static final int PagerSlidingTab_underlineHeight = 4;
		public static final int PagerSlidingTab_pst_dividerPadding = 5;
		public static final int PagerSlidingTab_tabPaddingLeftRight = 6;
		public static final int PagerSlidingTab_scrollOffset = 7;
		public static final int PagerSlidingTab_tabBackground = 8;
		public static final int PagerSlidingTab_shouldExpand = 9;
		public static final int PagerSlidingTab_pst_textAllCaps = 10;
		/**
		 * This array has twelve entries; selectedTabTextColor is listed first but points at index
		 * 11, the last entry, and the other constants run from 0 to 10.
		 */
		public static final int[] PagerSlidingTabStrip = { 0x7f01000b,
				0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
				0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015,
				0x7f010016 };
		public static final int PagerSlidingTabStrip_selectedTabTextColor = 11;
		public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
		public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
		public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
		public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
		public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
		public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
		public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
		public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
		public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
		public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
		public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
		/**
		 * This array has one entry, so RadioImageView_radio is index 0.
		 */
		public static final int[] RadioImageView = { 0x7f010017 };
		public static final int RadioImageView_radio = 0;
	}
}
