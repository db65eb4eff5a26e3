/*
 * Public-field data holder for one promotion, with every attribute except the integer id held as a
 * String, and a prize list that starts empty rather than null.
 */
package model;

import java.util.ArrayList;
import java.util.List;

public class Promotion {
    public int promotion_id;
    public String promotion_name;
    public String description;
    public String image_big;
    public String image_big_width;
    public String image_big_height;
    public String image_small;
    public String image_small_width;
    public String image_small_height;
    public String seconds_left;
    public String brand_link;
    public String brand_name;
    public String promotion_rules;
    public String rules_color;

    public List<Prize> prizes =  new ArrayList<Prize>();


    /**
     * Each prize carries only two strings, trophy and title, and has no link back to its
     * promotion.
     */
    public static class Prize {
        public String trophy;
        public String title;
    }
}
