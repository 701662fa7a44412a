/**
 * Recibe los argumentos que produce un {@link ConditionalValues}.
 */
public interface ArgumentConsumer {
	/**
	 * Receives each group of arguments that a ConditionalValues applies. In GameLauncher, this
	 * appends them to the ProcessSpec in order.
	 */
	void accept(String[] arguments);
}
