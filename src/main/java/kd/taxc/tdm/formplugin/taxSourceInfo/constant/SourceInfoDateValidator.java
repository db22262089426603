/*
 * Checks the relief register rows (entryentity) of each source information record. As the messages
 * state, start must fall on the first of a month, end on the last day, and start before end. For
 * house property records (tdm_fcs_basic_info), start must also follow the acquisition date, and
 * end may not pass the month of the tax obligation end. Rows are grouped by relief code so that
 * DateFilterUtils can reject overlapping periods of the same relief within one record.
 */
package kd.taxc.tdm.formplugin.taxSourceInfo.constant;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.tdm.common.util.DateUtils;
import kd.taxc.tdm.common.util.DateFilterUtils;
import kd.taxc.tdm.formplugin.utils.FcsByHireSourceInfoUtils;

/**
 * 税源信息-减免登记台账日期校验
 *
 */
public class SourceInfoDateValidator extends AbstractValidator{

    @Override
    public void validate() {
        DateFilterUtils dateFilterUtils = new DateFilterUtils();
        // Holds rows grouped by taxdeduction number for the current record; it is cleared before
        // each record so groups do not span records.
        HashMap<String,List> map=new HashMap<>();
        records:
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            map.clear();
            DynamicObject currentObj = dataEntity.getDataEntity();
            DynamicObjectCollection entryEntitys = currentObj.getDynamicObjectCollection("entryentity");
            int rowIndex =0;
            for (DynamicObject obj : entryEntitys) {
                rowIndex++;
                // 按减免税优惠编码分组
                String number=obj.getString("taxdeduction.number");
                List<DynamicObject> list=map.get(number) !=null?map.get(number):new ArrayList<>();
                list.add(obj);
                map.put(number,list);
                Date start = obj.getDate("start");
                if (start==null){
                    // A row without start has no dates to check; the later rows and records are
                    // still checked.
                    continue;
                }
                Date end = obj.getDate("end");
                LocalDate startLocalDate = FcsByHireSourceInfoUtils.date2LocalDate(start);
                // 优惠享受起始校验
                boolean firstOrLastDay = FcsByHireSourceInfoUtils.isFirstOrLastDay("start", startLocalDate);
                if (!firstOrLastDay){
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("减免起始时间只能选择月初1号", "SourceInfoDateValidator_0", "taxc-tdm-formplugin", new Object[0]));
                    // Each failed check adds one message and moves on to the next record, so each
                    // record reports its first problem.
                    continue records;
                }
                if (end!=null) {
                    LocalDate endLocalDate = FcsByHireSourceInfoUtils.date2LocalDate(end);
                    // 优惠享受终止校验
                    boolean isFirstOrLastDay = FcsByHireSourceInfoUtils.isFirstOrLastDay("end", endLocalDate);
                    if (!isFirstOrLastDay){
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("减免终止时间只能选择月末最后1天", "SourceInfoDateValidator_1", "taxc-tdm-formplugin", new Object[0]));
                        continue records;
                    }
                }
                // 优惠享受起始时间必须小于终止时间约束验证
                if (end!=null&&(start.after(end) ||start.equals(end))){
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("配置的“减免起始时间”不得大于等于“减免终止时间”，请修改“减免起始时间”或“减免终止时间”。", "SourceInfoDateValidator_2", "taxc-tdm-formplugin", new Object[0]));
                    continue records;
                }
                String entityName= dataEntity.getDataEntity().getDataEntityType().getName();
                // 房产税源的时间逻辑约束验证
                if ("tdm_fcs_basic_info".equals(entityName)) {
                    Date acquiredate = currentObj.getDate("acquiredate");
                    // 约束：优惠享受起始时间 > 房产取得时间
                    if (acquiredate!=null&&start.compareTo(acquiredate)<=0){
                        this.addErrorMessage(dataEntity,String.format(ResManager.loadKDString("减免登记台账”第%s行：减免起始时间（年、月）只能大于房产取得时间","SourceInfoDateValidator_4","taxc-tdm-formplugin",new Object[0]),rowIndex));
                        continue records;
                    }
                    Date changedate = currentObj.getDate("changedate");
                    // 约束：优惠享受终止时间（年、月） <= 纳税义务终止时间（年、月）
                    if (end!=null&&changedate!=null&&DateUtils.getLastDateOfMonth(end).compareTo(DateUtils.getLastDateOfMonth(changedate))>0|| (changedate!=null&&end==null) ){
                        this.addErrorMessage(dataEntity,String.format(ResManager.loadKDString("减免登记台账”第%s行：减免终止时间（年、月）只能小于等于纳税义务终止时间","SourceInfoDateValidator_5","taxc-tdm-formplugin",new Object[0]),rowIndex));
                        continue records;
                    }
                }
            }
            // 约束：同一减免优惠的起止时间不得重叠
            if (dateFilterUtils.hasOverlap(map.values())){
                this.addErrorMessage(dataEntity,ResManager.loadKDString("配置的减免起止时间内已存在相同生效的减免优惠，请修改起始或终止时间","SourceInfoDateValidator_3","taxc-tdm-formplugin",new Object[0]));
            }
        }
    }
}
