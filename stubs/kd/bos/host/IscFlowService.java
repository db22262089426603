/* Stand-in for the hosting platform: integration flow server. It runs no flow: it prints each call and answers from the parameters it gets. */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public final class IscFlowService {

    private IscFlowService() {
    }

    /**
     * Runs method ("execute") of the flow with the input maps in params. The answer is
     * {"output": {"resultmsg": ...}}: "success" when every entry of the input maps has a value,
     * otherwise the names of the empty entries.
     */
    public static synchronized Object call(String method, String flowNumber, List<Object> params) {
        System.out.println("isc " + method + " " + flowNumber + ": " + JSON.toJSONString(params));
        if (!"execute".equals(method)) {
            throw new IllegalArgumentException("Integration flow " + flowNumber + " has no method " + method);
        }
        List<String> empty = new ArrayList<>();
        for (Object param : params) {
            if (param instanceof Map) {
                ((Map<?, ?>) param).forEach((k, v) -> {
                    if (v == null || "".equals(v) || (v instanceof Collection && ((Collection<?>) v).isEmpty())) {
                        empty.add(String.valueOf(k));
                    }
                });
            }
        }
        Map<String, Object> output = new HashMap<>();
        output.put("resultmsg", empty.isEmpty() ? "success" : "missing input: " + String.join(", ", empty));
        Map<String, Object> result = new HashMap<>();
        result.put("output", output);
        return result;
    }
}
