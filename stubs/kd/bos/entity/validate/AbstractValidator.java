/* Stand-in for the hosting platform: base of save validators; the host sets the records and collects the messages. */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private final List<String[]> messages = new ArrayList<>();

    public abstract void validate();

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    /** Messages as {level, record id, text}. */
    public List<String[]> getMessages() {
        return messages;
    }

    protected void addErrorMessage(ExtendedDataEntity entity, String message) {
        messages.add(new String[]{"error", String.valueOf(entity.getBillPkId()), message});
    }

    protected void addFatalErrorMessage(ExtendedDataEntity entity, String message) {
        messages.add(new String[]{"fatal", String.valueOf(entity.getBillPkId()), message});
    }
}
