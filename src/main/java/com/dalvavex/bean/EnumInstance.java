/*
 * Shared constants: alpha levels, a 640 size limit, a retry count and integer result codes. Every
 * result code is distinct, so a code alone identifies the outcome. RT_Default is used by
 * CollectInfoInstance to mark a result that has not been set yet.
 */
package com.dalvavex.bean;

public class EnumInstance{
	
	public final static float   ALPHA_FULL = 1f;
	public final static float   ALPHA_HALF = 0.5f;
	
	public final static float   MAX_SO_PHOTO_SUPPORT_SIZE = 640f;
	
	public final static int 	RT_Default = -123;

	public final static int 	RT_Success = 0;
	public final static int 	RT_Unsure = -1;
	public final static int 	RT_Fail = -2;
	public final static int 	RT_Unqualified = -3;
	public final static int 	RT_Body_Fail = -4;
	public final static int 	RT_Timeout = -5;
	public final static int 	RT_Compare_Error = -6;
	public final static int 	RT_Format_NotMatch = -17;
	public final static int 	RT_Name_NotMatch = -12;
	public final static int 	RT_Id_NotMatch = -13;
	public final static int 	RT_CancelNet = -120;
	public final static int 	RT_Checkface_Fail          = -26;
	public final static int     RT_CheckMult_Face          = -27;
	
	public final static int		RT_BestPhoto_Fail = -15;
	public final static int 	RT_Start_Fail = -16;
	public final static int 	RT_NOIdPhoto = -14;
	
	
	public static final int 	THREAD_TRY_COUNT = 1;
	
	
	
}
