/*
 * Checks the form of a source information record on save: the tax obligation may not end
 * (changetime) before it starts (obtaintime).
 */
package kd.taxc.tdm.formplugin.taxSourceInfo.constant;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class SourceInfoSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject obj = dataEntity.getDataEntity();
            Date start = obj.getDate("obtaintime");
            Date end = obj.getDate("changetime");
            if (start != null && end != null && end.before(start)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("纳税义务终止时间不能早于纳税义务起始时间。", "SourceInfoSaveValidator_0", "taxc-tdm-formplugin"));
            }
        }
    }
}
