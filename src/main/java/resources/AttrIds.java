/*
 * Integer IDs for attr resources, one per attribute name. Most fields use constant initializers.
 * alpha, lStar and nestedScrollViewStyle are assigned in the static block, so they are not
 * compile-time constants and are read at run time rather than inlined into other classes.
 */
package resources;

/**
 * attr リソース ID。
 */
@SuppressWarnings("unused")
public final class AttrIds {
	/**
	 * Left blank here; the static block below gives it its value.
	 */
	public static final int alpha;
	public static final int lStar;
	public static final int font = 2130968706;
	public static final int fontProviderAuthority = 2130968708;
	public static final int fontProviderCerts = 2130968709;
	public static final int fontProviderFetchStrategy = 2130968710;
	public static final int fontProviderFetchTimeout = 2130968711;
	public static final int fontProviderPackage = 2130968712;
	public static final int fontProviderQuery = 2130968713;
	public static final int fontProviderSystemFontFamily = 2130968714;
	public static final int fontStyle = 2130968715;
	public static final int fontVariationSettings = 2130968716;
	public static final int fontWeight = 2130968717;
	public static final int nestedScrollViewStyle;
	public static final int queryPatterns = 2130968786;
	public static final int shortcutMatchRequired = 2130968797;
	public static final int ttcIndex = 2130968861;

	static {
		alpha = 2130968617;
		lStar = 2130968734;
		nestedScrollViewStyle = 2130968768;
	}
}
