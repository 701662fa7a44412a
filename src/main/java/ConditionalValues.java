/*
 * Holds a list of string values with optional compatibility rules that decide whether the values
 * are emitted at all. A nested Gson deserializer builds instances from either a bare string or an
 * object carrying value(s) and rules. apply then checks the rules against the given features and,
 * when they allow it, passes each value through the placeholder mapper to the argument consumer.
 */
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

/**
 * Representa un conjunto de valores condicionales.
 * Los valores son aplicados según las reglas de compatibilidad
 */
public class ConditionalValues {
	private final String[] values;
	/**
	 * Null means unconditional; an empty list is different and always disallows, see isApplicable.
	 */
	private final List<CompatibilityRule> compatibilityRules;
	
	public ConditionalValues(String[] values, List<CompatibilityRule> compatibilityRules) {
		this.values = values;
		this.compatibilityRules = compatibilityRules;
	}
	
	public void apply(ArgumentConsumer argumentConsumer, CompatibilityRule.FeatureMatcher features, PlaceholderMapper placeholderMapper) {
		if (isApplicable(features)) {
			for (String value : values) {
				// Each value is passed as its own one-element array, after placeholder
				// substitution.
				argumentConsumer.accept(new String[]{placeholderMapper.map(value)});
			}
		}
	}
	
	public boolean isApplicable(CompatibilityRule.FeatureMatcher features) {
		if (compatibilityRules == null) {
			return true;
		}
		
		// Starting from DISALLOW means a non-null rule list in which no rule yields an action
		// rejects the values.
		CompatibilityRule.Action action = CompatibilityRule.Action.DISALLOW;
		
		for (CompatibilityRule compatibilityRule : compatibilityRules) {
			// Later rules override earlier ones: the last non-null action wins. Example: with
			// rules [ALLOW, DISALLOW-if-feature] and the feature present, the result is DISALLOW;
			// if the second rule yields null, ALLOW stands.
			CompatibilityRule.Action thisAction = compatibilityRule.getAppliedAction(features);
			
			if (thisAction != null) {
				action = thisAction;
			}
		}
		return action == CompatibilityRule.Action.ALLOW;
	}
	
	public static class ConditionalValuesDeserializer implements JsonDeserializer<ConditionalValues> {
		
		@Override
		public ConditionalValues deserialize(JsonElement json, Type target, JsonDeserializationContext context) throws JsonParseException {
			// A bare JSON string becomes a single value with no rules, so it is always applicable.
			if (json.isJsonPrimitive()) {
				return new ConditionalValues(new String[]{json.getAsString()}, null);
			} else if (json.isJsonObject()) {
				JsonObject jsonObj = json.getAsJsonObject();
				String[] values;
				// The key "value" takes precedence over "values" when both are present; each
				// accepts a primitive or an array of primitives.
				if (jsonObj.has("value")) {
					JsonElement jsonValue = jsonObj.get("value");
					
					if (jsonValue.isJsonPrimitive()) {
						values = new String[] {jsonValue.getAsString()};
					} else {
						JsonArray jsonArray = jsonValue.getAsJsonArray();
						values = new String[jsonArray.size()];
						
						for (int i = 0; i < jsonArray.size(); ++i) {
							values[i] = jsonArray.get(i).getAsString();
						}
					}
				} else if (jsonObj.has("values")) {
					JsonElement jsonValue = jsonObj.get("values");
					if (jsonValue.isJsonPrimitive()) {
						values = new String[] {jsonValue.getAsString()};
					} else {
						JsonArray jsonValues = jsonValue.getAsJsonArray();
						values = new String[jsonValues.size()];
						
						for (int i = 0; i < jsonValues.size(); ++i) {
							values[i] = jsonValues.get(i).getAsString();
						}
					}
				} else {
					// An object with neither key yields no values, so apply emits nothing even
					// when the rules allow it.
					values = new String[0];
				}
				
				List<CompatibilityRule> rules = null;
				// Likewise, "rules" takes precedence over "compatibilityRules". Each element is
				// deserialized through the context, so any CompatibilityRule adapter registered
				// with Gson applies.
				if (jsonObj.has("rules")) {
					rules = new ArrayList<CompatibilityRule>();
					
					for (JsonElement rulesElement : jsonObj.getAsJsonArray("rules")) {
						rules.add(context.deserialize(rulesElement, CompatibilityRule.class));
					}
				} else if (jsonObj.has("compatibilityRules")) {
					rules = new ArrayList<CompatibilityRule>();
					for (JsonElement compatRulesElement : jsonObj.getAsJsonArray("compatibilityRules")) {
						rules.add(context.deserialize(compatRulesElement, CompatibilityRule.class));
					}
				}
				
				return new ConditionalValues(values, rules);
			} else {
				// Arrays and JSON null reach this branch and are rejected.
				throw new JsonParseException("Argumentos inválidos, debería ser Object o String");
			}
		}
	}
}
