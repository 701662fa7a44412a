/*
 * Builds a link by appending a randomly picked short code to the base URL.
 */
import java.util.Random;

public class ShortLinkGenerator {

	public static String BASE_URL = "http://q.gs/";

	public static String[] SHORT_CODES = { "code01", "code02", "code03", "code04",
			"code05", "code06", "code07", "code08", "code09", "code10", "code11",
			"code12", "code13", "code14", "code15", "code16", "code17", "code18",
			"code19", "code20", "code21", "code22", "code23", "code24", "code25",
			"code26", "code27", "code28", "code29", "code30" };

	public static String randomUrl() {
		// The bound is the array length, so each of the 30 codes can be picked.
		return (BASE_URL + SHORT_CODES[new Random().nextInt(SHORT_CODES.length)]);
	}
}
