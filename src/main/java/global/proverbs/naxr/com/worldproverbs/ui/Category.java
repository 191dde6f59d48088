/*
 * Holds a category name and its sub-category labels; an empty items array means it has no
 * sub-categories.
 */
package global.proverbs.naxr.com.worldproverbs.ui;

class Category {


    private String name;
    private String[] items;

    public Category(String name, String[] items){
        this.name = name;
        this.items = items;
    }

    public String[] getItems(){
        return this.items;
    }

    public String getName(){
        return this.name;
    }
}
