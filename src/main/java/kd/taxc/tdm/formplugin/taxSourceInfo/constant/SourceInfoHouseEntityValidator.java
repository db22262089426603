/*
 * Checks the house rows of a source information record, kept in the entry named by the caller: a
 * house source may stand in the entry only once.
 */
package kd.taxc.tdm.formplugin.taxSourceInfo.constant;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class SourceInfoHouseEntityValidator extends AbstractValidator {
    private final String entryKey;

    public SourceInfoHouseEntityValidator(String entryKey) {
        this.entryKey = entryKey;
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            Set<Object> houses = new HashSet<>();
            int rowIndex = 0;
            for (DynamicObject row : dataEntity.getDataEntity().getDynamicObjectCollection(entryKey)) {
                rowIndex++;
                Object house = row.get("house");
                if (house != null && !houses.add(house instanceof DynamicObject ? ((DynamicObject) house).getPkValue() : house)) {
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("房产信息第%s行：房产税源重复。", "SourceInfoHouseEntityValidator_0", "taxc-tdm-formplugin"), rowIndex));
                }
            }
        }
    }
}
