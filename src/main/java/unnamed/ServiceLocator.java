/*
 * Keeps a list of bindings, each pairing a class and optional name with one object, and hands that
 * object out on request. getService either returns the bound object or creates one through the
 * no-argument constructor and binds it, so repeated lookups return the same instance; register
 * replaces any binding with the same class and name. A single shared locator comes from
 * getInstance.
 */
package unnamed;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Service locator
 */
public class ServiceLocator {
	private static ServiceLocator instance = null;
	private static Hashtable<String, ServiceLocator> registry = new Hashtable<String, ServiceLocator>();

	public static ServiceLocator getInstance() {
		if (ServiceLocator.instance == null) {
			ServiceLocator.instance = new ServiceLocator();
		}

		return instance;
	}

	private List<ServiceLocator.Binding> bindings = new LinkedList<ServiceLocator.Binding>();

	public <T> T getService(Class<T> c) {
		return getService(c, null);
	}

	/**
	 * If constructing the class throws InstantiationException, null is bound and returned, and
	 * later calls for that class and name keep returning null.
	 */
	public <T> T getService(Class<T> c, String name) {
		Object instance = null;
		ServiceLocator.Binding binding = findBinding(c, name);
		if (binding == null) {
			try {
				instance = c.newInstance();
			} catch (InstantiationException localInstantiationException) {

			} catch (IllegalAccessException localIllegalAccessException) {
				throw new RuntimeException(localIllegalAccessException);
			}
			binding = new ServiceLocator.Binding();
			binding.setType(c);
			binding.setInstance(instance);
			binding.setName(name);
			bindings.add(binding);
		} else {
			instance = binding.getInstance();
		}
		@SuppressWarnings("unchecked")
		T result = (T) instance;
		return result;
	}

	public <T> void register(T instance) {
		register(instance, null);
	}

	/**
	 * The class must match by identity, not by subtype, and a null name matches only a null name.
	 */
	private ServiceLocator.Binding findBinding(Class<?> c, String name) {
		for (ServiceLocator.Binding binding : bindings) {
			String bindingName = binding.getName();
			if ((binding.getType() == c)
					&& ((((bindingName == null) && (name == null)) || ((bindingName != null) && (bindingName
							.equals(name)))))) {
				return binding;
			}
		}

		return null;
	}

	public <T, S> void register(T instance, Class<S> c, String name) {
		if (!c.isInstance(instance)) {
			throw new ClassCastException();
		}

		ServiceLocator.Binding binding = findBinding(c, name);
		if (binding != null) {
			bindings.remove(binding);
		}
		binding = new ServiceLocator.Binding();
		binding.setType(c);
		binding.setInstance(instance);
		binding.setName(name);
		bindings.add(binding);
	}

	/**
	 * Binds under the runtime class, so an object of class Impl registered this way is not found
	 * by getService(SomeInterface.class).
	 */
	public <T> void register(T instance, String name) {
		register(instance, instance.getClass(), name);
	}

	public class Binding {
		private Class<?> type;
		private Object instance;
		private String name;

		public Class<?> getType() {
			return type;
		}

		public void setType(Class<?> type) {
			this.type = type;
		}

		public Object getInstance() {
			return instance;
		}

		public void setInstance(Object object) {
			this.instance = object;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}
}
