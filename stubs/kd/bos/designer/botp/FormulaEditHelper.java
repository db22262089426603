/* Stand-in for the hosting platform: edits a formula text field at its cursor (kept in the page cache); tokens stand apart by spaces. */
package kd.bos.designer.botp;

import kd.bos.form.IFormView;

public class FormulaEditHelper {
    private static int cursor(IFormView view, String field, String text) {
        String index = view.getPageCache().get("cursor_" + field);
        return index == null ? text.length() : Math.min(Integer.parseInt(index), text.length());
    }

    private static String text(IFormView view, String field) {
        Object value = view.getModel().getValue(field);
        return value == null ? "" : value.toString();
    }

    public static void setCursorIndex(IFormView view, String field, int index) {
        view.getPageCache().put("cursor_" + field, String.valueOf(index));
    }

    public static void insertExpression(IFormView view, String sourceKey, String field, String expression) {
        String text = text(view, field);
        int at = cursor(view, field, text);
        String before = text.substring(0, at).isEmpty() || text.substring(0, at).endsWith(" ") ? "" : " ";
        String after = text.substring(at).isEmpty() || text.substring(at).startsWith(" ") ? "" : " ";
        view.getModel().setValue(field, text.substring(0, at) + before + expression + after + text.substring(at));
        setCursorIndex(view, field, at + before.length() + expression.length());
    }

    public static void backSpaceExpression(IFormView view, String sourceKey, String field) {
        String text = text(view, field);
        int at = cursor(view, field, text);
        if (at > 0) {
            view.getModel().setValue(field, text.substring(0, at - 1) + text.substring(at));
            setCursorIndex(view, field, at - 1);
        }
    }
}
