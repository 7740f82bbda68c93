/*
 * Checks that ExpandedItemizedCostModel and UserModel read their fields from the top level when
 * "data" is null, and that a total of 3764 becomes 37.64, a value in hundredths.
 */
package models;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnswersTest {
    @Test
    public void answersWhoseDataIsNotAnObjectAreReadFromTheTop() throws Exception {
        JSONObject answer = new JSONObject("{\"data\":null,\"total\":3764,\"orderhash\":\"h1\",\"fullName\":\"Pat Lager\"}");
        ExpandedItemizedCostModel cost = ExpandedItemizedCostModel.fromJSON(answer);
        assertEquals(37.64, cost.getTotal(), 0.001);
        assertEquals("h1", cost.getOrderhash());
        assertEquals("Pat Lager", UserModel.fromJSON(answer).getFullname());
    }
}
