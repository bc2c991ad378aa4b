/*
 * A serializable holder for one quote's id, text and favourite flag; the database writes the flag
 * as 1 for set and 0 for clear.
 */
package statut.arabic.database.model;

import java.io.Serializable;

public class Quote implements Serializable {

    private String body;
    private int id, favourite;

    public Quote(int id, String body, int favourite) {
        this.id = id;
        this.body = body;
        this.favourite = favourite;
    }

    public String getBody() {
        return body;
    }

    public int getId() {
        return this.id;
    }

    public int getFavourite() {
        return this.favourite;
    }

    /**
     * Changes only this object; the stored row changes only through QuoteDatabase.setFavourite or
     * unsetFavourite.
     */
    public void setFavourite(int newFavourite) {
        this.favourite = newFavourite;
    }
}
