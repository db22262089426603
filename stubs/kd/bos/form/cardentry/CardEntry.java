/* Stand-in for the hosting platform: a card entry; a card is selected as an entry row is, and child controls hidden per row are not drawn here. */
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {

    public void selectCard(int row) {
        selectRows(row);
    }

    public void setChildVisible(boolean visible, int row, String... keys) {
    }
}
