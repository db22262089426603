/* Stand-in for the hosting platform's base-data entity metadata: its number field is "number". */
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {

    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNumberProperty() {
        return "number";
    }
}
