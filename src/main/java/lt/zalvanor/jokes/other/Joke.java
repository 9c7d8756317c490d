/*
 * Holds one joke's id, category name and text, set once in the constructor and only read
 * afterwards through the getters.
 */
package lt.zalvanor.jokes.other;

/**
 * One row of the jokes table.
 */
public class Joke {
    private int id;
    private String category;
    private String joke;

    public Joke(int id, String category, String joke) {
        this.id = id;
        this.category = category;
        this.joke = joke;
    }

    public int getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getJoke() {
        return joke;
    }
}
