/* Stand-in for the hosting platform: integration flow server. It runs no flow: it keeps each call and answers from the parameters it gets. */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IscFlowService {

    private static final List<Object[]> CALLS = new ArrayList<>();

    private IscFlowService() {
    }

    /**
     * Runs method ("execute") of the flow with the input maps in params. The answer is
     * {"output": {"resultmsg": ...}}: "success" when every entry of the input maps has a value,
     * otherwise the names of the empty entries.
     */
    public static synchronized Object call(String method, String flowNumber, List<Object> params) {
        CALLS.add(new Object[]{method, flowNumber, params});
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

    /** The calls so far: method, flow number and parameter list each. */
    public static synchronized List<Object[]> calls() {
        return new ArrayList<>(CALLS);
    }

    public static synchronized void clear() {
        CALLS.clear();
    }
}
