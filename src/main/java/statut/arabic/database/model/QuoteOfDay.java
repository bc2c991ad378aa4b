/*
 * Holds the body and change time, in epoch milliseconds, that QuoteDatabase.getQuoteOfTheDay reads
 * back.
 */
package statut.arabic.database.model;

public class QuoteOfDay {
    private String body;
    private Long date;

    public QuoteOfDay(int quoteID, Long date, String body) {
        this.date = date;
        this.body = body;
    }

    public String getBody() {
        return this.body;
    }

    public Long getDate() {
        return this.date;
    }
}
