package global.proverbs.naxr.com.worldproverbs.ui;

/**
 * Plain proverb holder in which only the favourite flag can change after construction.
 */
public class Proverb {
    private String text;
    private String category1;
    private String category2;
    private String author;
    private boolean favorite;

    public Proverb()
    {
      this.text = null;
      this.category1 = null;
      this.category2 = null;
      this.author = null;
      this.favorite = false;
    }

    /**
     * docId and date are not stored. The second argument is category 2 and the last is category 1.
     * Favourite always starts false.
     */
    public Proverb(String text,String cat2Val,String docId,String author,String date,String cat1Val)
    {
        this.text = text;
        this.category1 = cat1Val;
        this.category2 = cat2Val;
        this.author = author;
        this.favorite = false;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategory1() {
        return category1;
    }

    public String getText() {
        return text;
    }

    public String getCategory2() {
        return category2;
    }

    public void setFavoriteFlag(boolean favFlag)
    {

    }

    public boolean isFavorite()
    {
        return this.favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
