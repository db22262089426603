/* Stand-in for the hosting platform: a form's page cache of string values. */
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
