/*
 * Overlap check over groups of dated rows. Each row carries "start" and "end"; an empty end means
 * the row has no end.
 */
package kd.taxc.tdm.common.util;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DateFilterUtils {

    /** True when two rows of the same group share at least one day. */
    public boolean hasOverlap(Collection<List> groups) {
        for (List<?> group : groups) {
            for (int i = 0; i < group.size(); i++) {
                for (int j = i + 1; j < group.size(); j++) {
                    if (overlaps((DynamicObject) group.get(i), (DynamicObject) group.get(j))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean overlaps(DynamicObject a, DynamicObject b) {
        return !after(a.getDate("start"), b.getDate("end")) && !after(b.getDate("start"), a.getDate("end"));
    }

    /** Whether start lies after end; an open end is never passed. */
    private static boolean after(Date start, Date end) {
        return end != null && start != null && start.after(end);
    }
}
