/*
 * Converts a JSON array of promotion objects into Promotion models, keeping array order and
 * copying each object's nested prize list. Every field is read with a strict getter, so a missing
 * key or unconvertible value throws JSONException, and the whole call fails without returning a
 * partial list.
 */
package utils;

import java.util.ArrayList;
import java.util.List;

import model.Promotion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    /**
     * An empty array gives an empty list.
     */
    public static List<Promotion> parsePromotions(JSONArray response) throws JSONException {
        List<Promotion> promotions = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            Promotion promotion = new Promotion();
            JSONObject promotionObject = response.getJSONObject(i);
            promotion.image_big_height = promotionObject.getString("image_big_height");
            promotion.image_small_width = promotionObject.getString("image_small_width");
            promotion.description = promotionObject.getString("description");
            promotion.promotion_name = promotionObject.getString("promotion_name");
            promotion.image_small_height = promotionObject.getString("image_small_height");
            // The JSON key names here differ from the model fields: second_left fills
            // seconds_left, rules fills promotion_rules, and trophy_image fills trophy.
            promotion.seconds_left = promotionObject.getString("second_left");
            promotion.image_small = promotionObject.getString("image_small");
            promotion.image_big_width = promotionObject.getString("image_big_width");
            promotion.image_big = promotionObject.getString("image_big");
            promotion.brand_name = promotionObject.getString("brand_name");
            // Only promotion_id is read as an int; every other field stays a string, including
            // sizes and seconds left.
            promotion.promotion_id = promotionObject.getInt("promotion_id");
            promotion.brand_link = promotionObject.getString("brand_link");
            promotion.promotion_rules = promotionObject.getString("rules");
            promotion.rules_color = promotionObject.getString("rules_color");

            // The prize array is required but may be empty; prizes are added in array order.
            JSONArray prizeArray = promotionObject.getJSONArray("prize");
            for (int j = 0; j < prizeArray.length(); j++) {
                JSONObject prize = prizeArray.getJSONObject(j);
                Promotion.Prize prizeModel = new Promotion.Prize();
                prizeModel.title = prize.getString("title");
                prizeModel.trophy = prize.getString("trophy_image");
                promotion.prizes.add(prizeModel);
            }
            promotions.add(promotion);
        }
        return promotions;
    }

}
