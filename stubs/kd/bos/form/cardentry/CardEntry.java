/* Stand-in for the hosting platform: a card entry; records which card is selected and the child controls hidden per row. */
package kd.bos.form.cardentry;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
    private int selectedCard = -1;
    private final Map<String, Boolean> childVisible = new HashMap<>();

    public int getSelectedCard() {
        return selectedCard;
    }

    public void selectCard(int row) {
        selectedCard = row;
        selectRows(row);
    }

    public void setChildVisible(boolean visible, int row, String... keys) {
        for (String key : keys) {
            childVisible.put(row + ":" + key, visible);
        }
    }

    public Map<String, Boolean> getChildVisible() {
        return childVisible;
    }
}
