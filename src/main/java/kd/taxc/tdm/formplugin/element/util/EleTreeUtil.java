/*
 * The element dependency tree: for every element of tdm_element_group, the element codes its
 * formula uses (a bottom element uses none). Formulas are the space-separated tokens the element
 * editor writes; tokens naming an element are its children, operators and constants are not.
 */
package kd.taxc.tdm.formplugin.element.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

public class EleTreeUtil {

    /** Element code to the codes of the elements its formula refers to, in formula order. */
    public static Map<String, List<String>> createEleTree() {
        Map<String, String> formulas = new LinkedHashMap<>();
        for (DynamicObject ele : QueryServiceHelper.query("tdm_element_group", "number,bottom,formula", null)) {
            formulas.put(ele.getString("number"), ele.getBoolean("bottom") ? null : ele.getString("formula"));
        }
        Map<String, List<String>> tree = new LinkedHashMap<>();
        formulas.forEach((code, formula) -> {
            Set<String> children = new LinkedHashSet<>();
            if (formula != null) {
                for (String token : formula.trim().split("\\s+")) {
                    if (formulas.containsKey(token) && !token.equals(code)) {
                        children.add(token);
                    }
                }
            }
            tree.put(code, new ArrayList<>(children));
        });
        return tree;
    }

    /**
     * The top elements (used by no other formula) whose trees contain any of the codes; a code no
     * formula uses is its own top. Calculating these tops also calculates every code given.
     */
    public static List<String> findNestTopEleCodesByBottoms(Map<String, List<String>> tree, List<String> codes) {
        Set<String> tops = new LinkedHashSet<>();
        for (String code : codes) {
            addTops(tree, code, tops, new LinkedHashSet<>());
        }
        return new ArrayList<>(tops);
    }

    private static void addTops(Map<String, List<String>> tree, String code, Set<String> tops, Set<String> seen) {
        if (!seen.add(code)) {
            return;
        }
        boolean used = false;
        for (Map.Entry<String, List<String>> e : tree.entrySet()) {
            if (e.getValue().contains(code)) {
                used = true;
                addTops(tree, e.getKey(), tops, seen);
            }
        }
        if (!used) {
            tops.add(code);
        }
    }
}
