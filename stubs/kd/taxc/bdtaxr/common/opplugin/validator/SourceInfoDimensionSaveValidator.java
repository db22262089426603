/*
 * Stand-in for the base-tax module: save check of a tax source record against its tax category. The
 * record's tax org must have the category among the categories registered on its tax main record
 * (tctb_tax_main, entry categoryentryentity, field taxcategory: a bd_taxcategory record whose number is
 * the category code).
 */
package kd.taxc.bdtaxr.common.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SourceInfoDimensionSaveValidator extends AbstractValidator {

    private final String taxCategory;

    public SourceInfoDimensionSaveValidator(String taxCategory) {
        this.taxCategory = taxCategory;
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject org = dataEntity.getDataEntity().getDynamicObject("org");
            if (org != null && !QueryServiceHelper.exists("tctb_tax_main", new QFilter[]{new QFilter("orgid", "=", org.getLong("id")),
                    new QFilter("categoryentryentity.taxcategory.number", "=", taxCategory)})) {
                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("税务组织%1$s未登记税种%2$s，无法保存税源信息。",
                        "SourceInfoDimensionSaveValidator_0", "taxc-bdtaxr-common", new Object[0]), org.getString("name"), taxCategory));
            }
        }
    }
}
