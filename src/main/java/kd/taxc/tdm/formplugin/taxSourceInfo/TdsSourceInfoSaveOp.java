/*
 * Registers the validators that run when urban land use tax source information is saved. An inline
 * validator first rejects records whose tax organisation is not an approved tax main body. For
 * accepted records, it splits the chosen administrative division's full name into the province,
 * city and country fields. The shared validators then check the form, the relief register dates,
 * the change register, the tax-category dimensions and the house entries.
 */
package kd.taxc.tdm.formplugin.taxSourceInfo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.BaseTaxCategory;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.opplugin.validator.SourceInfoDimensionSaveValidator;
import kd.taxc.tdm.common.util.StringUtil;
import kd.taxc.tdm.formplugin.taxSourceInfo.constant.SourceInfoChangeValidator;
import kd.taxc.tdm.formplugin.taxSourceInfo.constant.SourceInfoDateValidator;
import kd.taxc.tdm.formplugin.taxSourceInfo.constant.SourceInfoHouseEntityValidator;
import kd.taxc.tdm.formplugin.taxSourceInfo.constant.SourceInfoSaveValidator;

import org.apache.commons.lang3.StringUtils;

/**
 * 城镇土地使用税-税源信息-保存
 *
 */
public class TdsSourceInfoSaveOp extends AbstractOperationServicePlugIn {

    private static final String LOCATION_ENTITY_NAME = "bd_admindivision";
    private static final String LOCATION = "addr";
    private static final String PROVINCE = "province";
    private static final String CITY = "city";
    private static final String COUNTRY = "country";
    private static final String REGEX = "_";

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : this.dataEntities) {
                    DynamicObject currentObj = dataEntity.getDataEntity();
                    DynamicObject org = currentObj.getDynamicObject("org");
                    if (org != null && !TaxcMainDataServiceHelper.isTaxcMainByOrgId(org.getLong("id")).isSuccess()) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("当前税务组织未审核或不可用，无法执行当前操作。", "TdsSourceInfoSaveOp_0", "taxc-tdm-formplugin", new Object[0]));
                        // A rejected entity gets no address fields; the entities after it are
                        // still checked.
                        continue;
                    }
                    // Only entities whose organisation passes reach this step, and their address
                    // fields are written during validation.
                    addAddr(currentObj);
                }
            }
        });
        e.getValidators().add(new SourceInfoSaveValidator());
        e.getValidators().add(new SourceInfoDateValidator());
        e.getValidators().add(new SourceInfoChangeValidator("obtaintime", "changetime"));
        e.getValidators().add(new SourceInfoDimensionSaveValidator(BaseTaxCategory.CZTDSYS));
        e.getValidators().add(new SourceInfoHouseEntityValidator("houseentryentity"));
    }

    /**
     * Reads addr as a numeric bd_admindivision id, so a value that is not a number makes
     * Long.parseLong throw. An empty value or a missing division leaves the fields untouched.
     */
    private void addAddr(DynamicObject currentObj){
        String divisionId= (String) currentObj.get(LOCATION);
        if(StringUtils.isNotEmpty(divisionId)){
            DynamicObject division = QueryServiceHelper.queryOne(LOCATION_ENTITY_NAME, "fullname",
                    new QFilter("id","=", Long.parseLong(divisionId)).toArray());
            String fullName = division == null ? null : (String) division.get("fullname");
            if (!StringUtil.isEmpty(fullName)) {
                String[] splitName = fullName.split(REGEX);
                // Needs at least three parts: fullname "P_C_D_X" gives province P, city C and
                // country D and ignores X, while "P_C" changes nothing.
                if(splitName.length>=3){
                    currentObj.set(PROVINCE,splitName[0]);
                    currentObj.set(CITY,splitName[1]);
                    currentObj.set(COUNTRY,splitName[2]);
                }
            }
        }
    }


}
