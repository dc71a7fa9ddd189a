package com.github.priratix.recycleritemdecoration;

public final class R {
	public static final class styleable {
		public static final int[] RecyclerView = {
				0x010100c4, 0x010100f1, R.attr.layoutManager,
				R.attr.spanCount, R.attr.reverseLayout, R.attr.stackFromEnd
		};
		public static final int RecyclerView_android_orientation = 0;
		public static final int RecyclerView_layoutManager = 2;
		public static final int RecyclerView_reverseLayout = 4;
		public static final int RecyclerView_spanCount = 3;
		public static final int RecyclerView_stackFromEnd = 5;
	}

	public static final class string {
		public static final int app_name = 0x7f070021;
	}

	public static final class id {
		public static final int item_touch_helper_previous_elevation =
				0x7f0d0005;
	}

	public static final class dimen {
		public static final int item_touch_helper_max_drag_scroll_per_frame =
				0x7f080086;
	}

	public static final class attr {
		public static final int layoutManager = 0x7f01011b;
		public static final int reverseLayout = 0x7f01011d;
		public static final int spanCount = 0x7f01011c;
		public static final int stackFromEnd = 0x7f01011e;
	}
}
