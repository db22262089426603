/* Stand-in for the hosting platform's stored multi-language value. */
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
    private final java.util.Map<String, String> others = new java.util.HashMap<>();


    public OrmLocaleValue(String value) {
        super(value);
    }

    /** The text of a locale; the current locale (zh_CN) is the value itself. */
    public Object get(String locale) {
        return "zh_CN".equals(locale) ? getLocaleValue() : others.get(locale);
    }

    public void setItem(String locale, String text) {
        if ("zh_CN".equals(locale)) {
            setLocaleValue(text);
        } else {
            others.put(locale, text);
        }
    }
}
