/* Stand-in for the hosting platform: an entry grid over the model's entry of the same key. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IEntryState;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;

public class EntryGrid extends Control {
    private List<Integer> selectRows = new ArrayList<>();

    public String getEntryKey() {
        return getKey();
    }

    public EntryData getEntryData() {
        return new EntryData(getModel().getEntryEntity(getKey()).toArray(new DynamicObject[0]));
    }

    public IEntryState getEntryState() {
        return () -> getModel().getEntryCurrentRowIndex(getKey());
    }

    public void addCellClickListener(CellClickListener listener) {
        getListeners().add(listener);
    }

    public void addRowClickListener(RowClickEventListener listener) {
        getListeners().add(listener);
    }

    public void addSelectRowsListener(SelectRowsEventListener listener) {
        getListeners().add(listener);
    }

    public int[] getSelectRows() {
        return selectRows.stream().mapToInt(Integer::intValue).toArray();
    }

    public void selectRows(int row) {
        selectRows = new ArrayList<>(List.of(row));
        if (getView().getModel() instanceof kd.bos.host.HostModel) {
            ((kd.bos.host.HostModel) getView().getModel()).setFocusRow(getKey(), row);
        }
    }

    /** Tells the select-rows listeners that the selection moved. */
    public void selectRowsChanged(List<Integer> newRows, List<Integer> oldRows) {
        for (Object listener : getListeners()) {
            if (listener instanceof SelectRowsEventListener) {
                ((SelectRowsEventListener) listener).selectRowsChange(new SelectRowsEvent(this, newRows, oldRows));
            }
        }
    }
}
