/* Stand-in for the hosting platform: a control on a form; keeps its key, its view and the listeners added to it. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class Control {
    private String key;
    private IFormView view;
    private final List<Object> listeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    /** Listeners of every kind added to this control; the host fires those that handle the event. */
    public List<Object> getListeners() {
        return listeners;
    }

    public void addClickListener(Object listener) {
        listeners.add(listener);
    }

    public void addItemClickListener(Object listener) {
        listeners.add(listener);
    }
}
