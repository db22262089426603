/* Stand-in for the base-tax module: tax category codes (the number of a bd_taxcategory record). */
package kd.taxc.bdtaxr.common.constant;

public class BaseTaxCategory {

    /** 城镇土地使用税 */
    public static final String CZTDSYS = "CZTDSYS";
}
