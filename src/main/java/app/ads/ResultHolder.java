/*
 * Keeps only the result string; constructing one also passes the icon to StringHelper.process.
 */
package app.ads;

public class ResultHolder {
    private String result;
    public ResultHolder(String title, String icon, String image, String result) {
        this.result = result;

        StringHelper.process(icon);
    }

    public String getResult() {
        return result;
    }
}
