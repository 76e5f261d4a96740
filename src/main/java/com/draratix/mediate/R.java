package com.draratix.mediate;

public final class R {
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f070043;
		public static final int activity_vertical_margin   = 0x7f070044;
	}
	
	public static final class id {
		public static final int videoView                                     = 0x7f080069;         
		public static final int activity_hypr_mediate_test_mode               = 0x7f080068;
	}
	
	public static final class layout {
		public static final int activity_hypr_mediate_test_mode = 0x7f030019;
	}
}
