/*
 * Stand-in for the hosting platform: base of batch import plug-ins. importBatch does the platform's
 * part: beforeSave, then save, which stores each bill left in the batch as a record of the entity.
 * A field given as {"id": x} or {"number": n} is stored as the id of the referenced record.
 */
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.host.MemoryDb;
import kd.bos.orm.query.QFilter;

public abstract class BatchImportPlugin {
    protected ImportContext ctx;

    public void setContext(ImportContext ctx) {
        this.ctx = ctx;
    }

    public String getDefaultKeyFields() {
        return "number";
    }

    public ApiResult importBatch(List<ImportBillData> billdatas, ImportLogger logger) {
        beforeSave(billdatas, logger);
        return save(billdatas, logger);
    }

    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
    }

    protected ApiResult save(List<ImportBillData> billdatas, ImportLogger logger) {
        List<Object> ids = new ArrayList<>();
        for (ImportBillData bill : billdatas) {
            DynamicObject record = MemoryDb.newObject(ctx.getEntity());
            for (Map.Entry<String, Object> field : bill.getData().entrySet()) {
                record.set(field.getKey(), field.getValue() instanceof Map ? refId(field.getKey(), (Map<?, ?>) field.getValue()) : field.getValue());
            }
            ids.add(MemoryDb.save(record).getPkValue());
        }
        return ApiResult.success(ids);
    }

    private Object refId(String field, Map<?, ?> value) {
        String target = MemoryDb.refs(ctx.getEntity()).get(field.toLowerCase());
        if (value.get("id") != null || target == null) {
            return value.get("id");
        }
        List<DynamicObject> found = MemoryDb.match(target, new QFilter[]{new QFilter("number", "=", value.get("number"))});
        return found.isEmpty() ? null : found.get(0).getPkValue();
    }
}
