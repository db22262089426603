/*
 * Validates the change register rows of a source information record against the record's
 * acquisition and change dates, whose field keys are passed in by the caller. Each row's bgdate
 * month must fall after the acquisition month and before the change month, and no two rows may
 * share a month.
 */
package kd.taxc.tdm.formplugin.taxSourceInfo.constant;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.tdm.common.util.DateUtils;

public class SourceInfoChangeValidator extends AbstractValidator {
    private String acquireDateKey;
    private String changeDateKey;

    public SourceInfoChangeValidator(String acquireDateKey, String changeDateKey) {
        this.acquireDateKey = acquireDateKey;
        this.changeDateKey = changeDateKey;
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity object : this.dataEntities) {
            DynamicObject dataEntity = object.getDataEntity();
            Date acquiredate = dataEntity.getDate(acquireDateKey);
            Date changedate = dataEntity.getDate(changeDateKey);
            Set<String> periods = new HashSet<>();
            // Month strings act as keys, so a second row in a month already seen sets the flag;
            // one error is added per record however many repeats there are.
            boolean hasSameMonthDate = false;
            for (DynamicObject entry : dataEntity.getDynamicObjectCollection("bgentryentity")) {
                Date bgdate = entry.getDate("bgdate");
                if (bgdate!=null) {
                    String month = DateUtils.formatMonth(bgdate);
                    if (periods.contains(month)) {
                        hasSameMonthDate = true;
                    } else {
                        periods.add(month);
                    }
                }
                // Rows without bgdate pass checkDates, and each failing row gets its own fatal
                // error citing its seq.
                if (!checkDates(acquiredate, changedate, bgdate)) {
                    String msg = String.format(ResManager.loadKDString("请按要求填写“变更登记台账”第%d行：土地取得时间〈变更时间〈纳税义务终止时间。", "SourceInfoChangeValidator_0", "taxc-tdm-formplugin", new Object[0]), entry.getInt("seq"));
                    this.addFatalErrorMessage(object, msg);
                }
            }
            if (hasSameMonthDate){
                this.addErrorMessage(object, ResManager.loadKDString("同一个月内不得保存多条变更台账数据。", "SourceInfoChangeValidator_1", "taxc-tdm-formplugin", new Object[0]));
            }
        }
    }

    /**
     * @return bgdate是否满足时间配置要求
     */
    private boolean checkDates(Date acquiredate, Date changedate, Date bgdate) {
        if (acquiredate == null || bgdate == null) {
            return true;
        }
        // Compares first days of months, so only year and month matter: if the land was acquired
        // in month 3, the earliest allowed change month is 4, and a change in month 3 fails.
        Date acquiredatenextmonth = DateUtils.getFirstDateOfMonth(DateUtils.addMonth(acquiredate, 1));
        Date firstDateOfBgdateMonth = DateUtils.getFirstDateOfMonth(bgdate);
        if (acquiredatenextmonth.compareTo(firstDateOfBgdateMonth) > 0) {
            return false;
        }
        if (changedate != null) {
            // With a change time in month 9, the latest allowed change month is 8; with no change
            // time there is no upper bound.
            Date changedatepremonth = DateUtils.getFirstDateOfMonth(DateUtils.addMonth(changedate, -1));
            return changedatepremonth.compareTo(firstDateOfBgdateMonth) >= 0;
        } else {
            return true;
        }
    }
}
