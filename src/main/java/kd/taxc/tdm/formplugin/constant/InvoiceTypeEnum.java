/*
 * Invoice data-source entities and the invoice types (bd_invoicetype numbers) each may hold. The
 * element editor limits invoice-type lookups in a data-source filter to the chosen entity's types.
 */
package kd.taxc.tdm.formplugin.constant;

public enum InvoiceTypeEnum {
    /** 进项发票: VAT special, motor-vehicle, ordinary, e-special, e-ordinary, roll invoices. */
    INPUT("tdm_input_invoice", "01,03,04,08,10,11"),
    /** 销项发票: VAT special, ordinary, e-special, e-ordinary, roll invoices. */
    OUTPUT("tdm_output_invoice", "01,04,08,10,11");

    private final String entityId;
    private final String invoiceTypes;

    InvoiceTypeEnum(String entityId, String invoiceTypes) {
        this.entityId = entityId;
        this.invoiceTypes = invoiceTypes;
    }

    /** Comma-separated invoice-type numbers of the entity, or "" for a non-invoice entity. */
    public static String getEnumByEntityId(String entityId) {
        for (InvoiceTypeEnum e : values()) {
            if (e.entityId.equals(entityId)) {
                return e.invoiceTypes;
            }
        }
        return "";
    }
}
