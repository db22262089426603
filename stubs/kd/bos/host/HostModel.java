/*
 * Stand-in for the hosting platform's form data model: one record of the form's entity with its entry
 * collections. Entry fields are declared per entry (declareEntry) or found on existing rows; declared text
 * fields read "" until set, and text set on the name is multi-language. setValue fires the plug-in's
 * propertyChanged unless the model is initialising or the value is unchanged.
 */
package kd.bos.host;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class HostModel implements IDataModel {
    private DynamicObject dataEntity;
    private final Map<String, List<String>> entryFields = new LinkedHashMap<>();
    private final Map<String, Integer> focusRows = new HashMap<>();
    private final Set<String> texts = new HashSet<>();
    private AbstractFormPlugin plugin;
    private int initDepth;

    public HostModel(String entity) {
        this.dataEntity = MemoryDb.newObject(entity);
    }

    public void setPlugin(AbstractFormPlugin plugin) {
        this.plugin = plugin;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        // a loaded record's name is multi-language, as on the platform
        if (dataEntity.get("name") instanceof String) {
            dataEntity.set("name", text("name", dataEntity.get("name")));
        }
        declareTexts(List.copyOf(texts));
    }

    /** The form's text fields: "" until set, as on the platform's records; the name is multi-language. */
    public void declareTexts(List<String> fields) {
        for (String field : fields) {
            texts.add(field.toLowerCase());
            if (dataEntity.get(field) == null) {
                dataEntity.set(field, text(field, null));
            }
        }
    }

    private Object text(String key, Object value) {
        Object text = value == null && texts.contains(key.toLowerCase()) ? "" : value;
        return "name".equalsIgnoreCase(key) && text instanceof String ? new OrmLocaleValue((String) text) : text;
    }

    public void declareEntry(String entryKey, List<String> fields) {
        entryFields.put(entryKey.toLowerCase(), fields);
    }

    public void setFocusRow(String entryKey, int row) {
        focusRows.put(entryKey.toLowerCase(), row);
    }

    /** The entry that holds the field, or null for a header field. */
    public String entryOf(String key) {
        for (Map.Entry<String, List<String>> e : entryFields.entrySet()) {
            if (e.getValue().stream().anyMatch(key::equalsIgnoreCase)) {
                return e.getKey();
            }
        }
        for (Map.Entry<String, Object> e : dataEntity.values().entrySet()) {
            if (e.getValue() instanceof DynamicObjectCollection
                    && ((DynamicObjectCollection) e.getValue()).stream().anyMatch(r -> r.containsProperty(key))) {
                return e.getKey();
            }
        }
        return null;
    }

    private DynamicObject holder(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            return dataEntity;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        int index = row < 0 ? getEntryCurrentRowIndex(entry) : row;
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject holder = holder(key, row);
        return holder == null ? null : holder.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject holder = holder(key, row);
        if (holder == null) {
            return;
        }
        Object old = holder.get(key);
        if (value instanceof Object[]) {
            // a multi-select base-data field given ids holds one row per id, each with its fbasedataid record
            String target = MemoryDb.refs(dataEntity.getDataEntityType().getName()).getOrDefault(key.toLowerCase(), key);
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (Object id : (Object[]) value) {
                DynamicObject ref = MemoryDb.find(target, id);
                if (ref == null) {
                    ref = MemoryDb.newObject(target);
                    ref.set("id", id);
                }
                rows.addNew().set("fbasedataid", ref);
            }
            value = rows;
        }
        holder.set(key, holder == dataEntity ? text(key, value) : value);
        // as on the platform, a value set to what it already was is no change
        if (initDepth == 0 && plugin != null && !Objects.equals(old, holder.get(key))) {
            int index = row >= 0 || entryOf(key) == null ? row : getEntryCurrentRowIndex(entryOf(key));
            plugin.propertyChanged(new PropertyChangedArgs(key, new ChangeData[]{new ChangeData(index, holder, old, holder.get(key))}));
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return focusRows.getOrDefault(entryKey.toLowerCase(), getEntryEntity(entryKey).isEmpty() ? -1 : 0);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject row = rows.addNew();
        for (String field : entryFields.getOrDefault(entryKey.toLowerCase(), List.of())) {
            row.set(field, null);
        }
        row.set("seq", rows.size());
        setFocusRow(entryKey, rows.size() - 1);
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (row >= 0 && row < rows.size()) {
            rows.remove(row);
            setFocusRow(entryKey, Math.min(row, rows.size() - 1));
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        focusRows.remove(entryKey.toLowerCase());
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }

    /** No form asks whether its data changed, so the stand-in keeps no such flag. */
    @Override
    public void setDataChanged(boolean changed) {
    }
}
