/*
 * Validates and enriches the rows of an account-balance batch import before the framework saves
 * them. beforeSave walks the batch with an iterator. Each row that fails a check is logged as
 * failed at its start index and removed, so only passing rows reach the superclass save. A passing
 * row gets its org id resolved, a derived accountcycle string, a link to an enabled tdm_account
 * record and data-source labels. For new-only imports, validateDuplicateData checks the row
 * against stored tdm_balance_new records and against earlier rows of the same batch.
 */
package kd.taxc.tdm.formplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tdm.common.util.DateUtils;
import kd.taxc.tdm.common.util.StringUtil;
import kd.taxc.tdm.formplugin.utils.FinanceTemplateUtils;

public class BalanceImportPlugin extends BatchImportPlugin {
    private static Log log = LogFactory.getLog(BalanceImportPlugin.class);
    private static final String DATASOURCE = "datasource";
    private static final String SOURCE_SYS = "sourcesys";
    private static final String ACCOUNT_YEAR = "accountyear";
    private static final String ACCOUNT_MONTH = "accountperiod";
    /**
     * Whole-string match of exactly four digits, because String.matches anchors both ends: "20x4"
     * and "12345" both fail.
     */
    private static final String ACCOUNT_YEAR_REGEX = "\\d{4}";
    //缓存核算组织信息，key：组织编码 value:组织ID
    private Map<String, Long> orgMap = new HashMap<String, Long>();

    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        Iterator<ImportBillData> it = billdatas.iterator();
        // Holds the keys of rows already accepted in this call, filled by validateDuplicateData;
        // it is local, so in-batch duplicate detection covers a single beforeSave call only.
        Map<String, String> dataMap = new HashMap<>(billdatas.size());
        while (it.hasNext()) {
            ImportBillData data = it.next();
            int index = data.getStartIndex();
            //校验核算组织、会计年度是否为空
            if (data.getData().get("org") == null) {
                logger.log(index, ResManager.loadKDString("核算组织不能为空。", "BalanceImportPlugin_0", "taxc-tdm-formplugin", new Object[0])).fail();
                // Removing through the iterator drops the row from billdatas itself, so
                // super.beforeSave never receives it.
                it.remove();
                continue;
            }
            if (data.getData().get(ACCOUNT_YEAR) == null) {
                logger.log(index, ResManager.loadKDString("会计年度不能为空。", "BalanceImportPlugin_1", "taxc-tdm-formplugin", new Object[0])).fail();
                it.remove();
                continue;
            }

            //校验组织是否存在，若存在则更新id
            String orgNumber = ((Map<String, String>) data.getData().get("org")).get("number");
            // orgMap lives on the plugin instance, so a known org number skips the bos_org query;
            // only orgs with fisaccounting = 1 are accepted, and a miss is not cached, so an
            // unknown number is queried again for each row.
            Long orgId = orgMap.get(orgNumber);
            if (orgId == null) {
                QFilter qFilter = new QFilter("number", "=", orgNumber)
                        .and(new QFilter("fisaccounting", "=", "1"));
                DynamicObject org = QueryServiceHelper.queryOne("bos_org",
                        "id", new QFilter[]{qFilter});
                if (org == null) {
                    logger.log(index, String.format(ResManager.loadKDString("核算组织数据不存在：组织 # org.number“%s”", "BalanceImportPlugin_2", "taxc-tdm-formplugin", new Object[0]), orgNumber)).fail();
                    it.remove();
                    continue;
                }
                orgId = org.getLong("id");
                orgMap.put(orgNumber, orgId);
            }


            // 会计年度
            if (!((String) data.getData().get(ACCOUNT_YEAR)).matches(ACCOUNT_YEAR_REGEX)) {
                logger.log(index, ResManager.loadKDString("会计年度格式错误,正确格式为:yyyy。", "BalanceImportPlugin_3", "taxc-tdm-formplugin", new Object[0])).fail();
                it.remove();
                continue;
            }
            //校验科目数据是否存在
            Map<String, Object> orgIdMap = (Map<String, Object>) data.getData().get("org");
            // Writes the resolved id back into the row's org map so the saved bill refers to the
            // looked-up accounting org.
            orgIdMap.put("id", orgId);
            // accountcycle joins year and period as text and appends day 01 at midnight: year Y
            // and period P give "Y-P-01 00:00:00"; the period is used as imported, without
            // padding.
            data.getData().put("accountcycle", data.getData().get(ACCOUNT_YEAR)
                    + "-" + data.getData().get(ACCOUNT_MONTH) + "-01 00:00:00");
            String billNo = (String) data.getData().get("billno");
            HashMap<Object, Object> balanceMap = new HashMap<>();
            QFilter orgFilter = new QFilter("org", "=", orgId);
            QFilter billNoFilter = new QFilter("number", "=", billNo);
            QFilter enableFilter = new QFilter("enable", "=", "1");
            // The billno column is matched against the number of an enabled tdm_account under the
            // same org; its id becomes the row's balance reference, and a miss rejects the row.
            DynamicObject balance = BusinessDataServiceHelper.loadSingleFromCache("tdm_account", "id",
                    new QFilter[]{orgFilter, billNoFilter, enableFilter});

            if (balance != null) {
                balanceMap.put("id", balance.get("id"));
                data.getData().put("balance", balanceMap);

                //若不是调整期间数据，则将调整期间设为空：变长文本
                String isAdjust = data.getData().getString("isadjust");
                // Normalising adjperi to "" here must come before the duplicate check, which uses
                // adjperi both in its query filter and in its in-batch key.
                if (StringUtil.equals(FinanceTemplateUtils.convertForImport(isAdjust), "0") || !data.getData().containsKey("adjperi")) {
                    data.getData().put("adjperi", "");
                }

                //若为新增场景，则在方法中继续校验【组织+科目编码+会计年度+会计期间+核算类型】是否已有记录，若有，则提示
                Map<String, Object> option = ctx.getOption();
                // Duplicate checks run only in the "new" import mode; rows in other modes go
                // straight on to labelling.
                if (option.get("importtype").toString().equals("new")) {
                    boolean isDuplicateData = validateDuplicateData(data.getData(), logger, billNo, orgId, dataMap, index);
                    if (isDuplicateData) {
                        it.remove();
                        continue;
                    }
                }

                // Only rows that passed every check reach this point and are stamped with
                // localized data-source and source-system labels.
                data.getData().put(DATASOURCE, ResManager.loadKDString("模板引入", "BalanceImportPlugin_5", "taxc-tdm-formplugin", new Object[0]));
                data.getData().put(SOURCE_SYS, ResManager.loadKDString("苍穹", "BalanceImportPlugin_6", "taxc-tdm-formplugin", new Object[0]));
            } else {
                logger.log(index, String.format(ResManager.loadKDString("科目数据不存在或已禁用：科目编码 # billno “%s”", "BalanceImportPlugin_4", "taxc-tdm-formplugin", new Object[0]), billNo)).fail();
                it.remove();
                continue;
            }
        }
        // Runs after filtering, so the superclass receives only the rows still left in billdatas.
        super.beforeSave(billdatas, logger);
    }

    /**
     * Returns whether DateUtils can parse the text with pattern yyyy, treating any exception as
     * invalid.
     */
    private boolean checkAccountYear(String year) {
        try {
            DateUtils.stringToDate(year, "yyyy");
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 校验表中是否存在当前导入数据
     */
    private boolean validateDuplicateData(Map<String, Object> data, ImportLogger importLog
            , String billNo
            , Long orgId
            , Map<String, String> dataMap
            , int index) {

        // Together the seven filters match a stored tdm_balance_new header on org, year, period,
        // subject code, book type, adjustment flag and adjustment period; a null book type is
        // compared as "".
        QFilter qFilter = new QFilter(("org"), "=", orgId);
        String accountYear = (String) data.get(ACCOUNT_YEAR);
        String accountPeriod = (String) data.get(ACCOUNT_MONTH);
        String booktype = data.get("accountbookstype") == null ? "" : (String) data.get("accountbookstype");
        String isAdjust = FinanceTemplateUtils.convertForImport((String) data.get("isadjust"));
        String adjPeri = (String) data.get("adjperi");

        QFilter accountYearFilter = new QFilter(("accountyear"), "=", accountYear);
        QFilter billNoFilter = new QFilter(("billno"), "=", billNo);
        QFilter accountPeriodFilter = new QFilter(("accountperiod"), "=", accountPeriod);
        QFilter booktypeFilter = new QFilter(("accountbookstype"), "=", booktype);
        QFilter adjustFilter = new QFilter(("isadjust"), "=", isAdjust);
        QFilter adjperFilter = new QFilter(("adjPeri"), "=", adjPeri);

        List<QFilter> qFilterList = new ArrayList<>();
        qFilterList.add(qFilter);
        qFilterList.add(accountYearFilter);
        qFilterList.add(billNoFilter);
        qFilterList.add(accountPeriodFilter);
        qFilterList.add(booktypeFilter);
        qFilterList.add(adjustFilter);
        qFilterList.add(adjperFilter);

        //判断表头是否存在
        QFilter[] qFilterArray = new QFilter[qFilterList.size()];
        qFilterList.toArray(qFilterArray);
        // First check: returns true with a failure log when a header with the same key fields
        // already exists.
        boolean duplicateExists = QueryServiceHelper.exists("tdm_balance_new", qFilterArray);
        if (duplicateExists) {
            importLog.log(index, ResManager.loadKDString("科目余额表数据重复，如需更新数据，引入时请选择“更新已有数据”或“更新已有数据并添加新数据”", "BalanceImportPlugin_7", "taxc-tdm-formplugin", new Object[0])).fail();
            return true;
        }

        //根据表体的科目代码判断去判断是否存在
        List<Map<String, String>> entityList = (List<Map<String, String>>) data.get("entryentity");
        if (!CollectionUtils.isEmpty(entityList)) {
            // Second check repeats the query with an extra condition that an entry's
            // accountdimension is among this row's entry values; it is skipped when the row has no
            // entries.
            List<String> accountDimensions = entityList.stream().map(entry -> {
                return entry.get("accountdimension");
            }).collect(Collectors.toList());
            QFilter accountDimensionFilter = new QFilter(("entryentity.accountdimension"), "in", accountDimensions);
            qFilterList.add(accountDimensionFilter);

            qFilterArray = new QFilter[qFilterList.size()];
            qFilterList.toArray(qFilterArray);
            duplicateExists = QueryServiceHelper.exists("tdm_balance_new", qFilterArray);
            if (duplicateExists) {
                importLog.log(index, ResManager.loadKDString("科目余额表数据重复，如需更新数据，引入时请选择“更新已有数据”或“更新已有数据并添加新数据”", "BalanceImportPlugin_7", "taxc-tdm-formplugin", new Object[0])).fail();
                return true;
            }
        }

        //以防止引入分录出现导入重复的情况
        StringBuilder keybuilder = new StringBuilder();
        // Third check catches repeats inside the batch that the database cannot see yet. Example:
        // org 100, code "1001", year "2020", period "3", empty book type, flag "0" and empty
        // adjperi give "100-1001-2020-3--0-".
        keybuilder.append(orgId).append("-").append(billNo).append("-")
                .append(accountYear).append("-").append(accountPeriod)
                .append("-").append(booktype).append("-").append(isAdjust)
                .append("-").append(adjPeri);
        String key = keybuilder.toString();
        if (dataMap.containsKey(key)) {
            importLog.log(index, ResManager.loadKDString("科目余额表数据重复，如需更新数据，引入时请选择“更新已有数据”或“更新已有数据并添加新数据”", "BalanceImportPlugin_7", "taxc-tdm-formplugin", new Object[0])).fail();
            return true;
        } else {
            // The first row with a given key is kept and recorded; later rows with the same key in
            // this call are rejected.
            dataMap.put(key, key);
            return false;
        }
    }

}
