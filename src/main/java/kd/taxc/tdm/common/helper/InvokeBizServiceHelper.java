/*
 * Calls services outside this app; here the integration flows of the integration server.
 */
package kd.taxc.tdm.common.helper;

import java.util.List;

import kd.bos.host.IscFlowService;

public class InvokeBizServiceHelper {

    private InvokeBizServiceHelper() {
    }

    /** Runs method of the integration flow flowNumber with params and returns the flow's answer. */
    public static Object invokeIscService(String method, String flowNumber, List<Object> params) {
        return IscFlowService.call(method, flowNumber, params);
    }
}
