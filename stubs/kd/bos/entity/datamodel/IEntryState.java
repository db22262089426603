/* Stand-in for the hosting platform: the state of an entry grid. */
package kd.bos.entity.datamodel;

public interface IEntryState {
    int getFocusRow();
}
