/*
 * Renders classpath FreeMarker templates into SQL text for DaoTemplate. It keeps one Configuration
 * per base class in a concurrent cache, so later calls reuse that configuration's template cache.
 * parseFile looks up or builds the configuration, substitutes an empty model for null parameters,
 * renders into a string and wraps any failure in a RuntimeException that carries the file name.
 */
package com.welmeren.winthor.framework.jdbc;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SqlTemplateUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(SqlTemplateUtils.class);
	private static final Map<Class<?>, Configuration> CONFIGS = new ConcurrentHashMap<>();
	private static final long DELAY_CACHE = TimeUnit.HOURS.toMillis(1);

	private SqlTemplateUtils() {
		// Construtor padrão
	}

	static String parseFile(Class<?> baseClass, String file, Map<String, Object> parameters) {
		try {
			Configuration configuration = getConfiguration(baseClass);
			Map<String, Object> model = safeMap(parameters);
			// Set on every call to the shared configuration; a cached template is checked for
			// changes at most once an hour.
			configuration.setTemplateUpdateDelayMilliseconds(DELAY_CACHE);
			Template template = configuration.getTemplate(file, "UTF-8");

			try (StringWriter writer = new StringWriter()) {
				template.process(model, writer);
				return writer.toString();
			}
		} catch (FileNotFoundException ex) {
			String msg = String.format("Não foi encontrado o arquivo: %s", file);
			LOGGER.error(msg);
			throw new RuntimeException(msg, ex);
		} catch (Exception ex) {
			String msg = String.format("Erro ao analisar arquivo: %s", file);
			LOGGER.error(msg);
			throw new RuntimeException(msg, ex);
		}

	}

	private static Configuration getConfiguration(Class<?> baseClass) {
		// newConfiguration() builds a new lambda on every call, but computeIfAbsent applies it
		// only to a class not yet cached.
		return CONFIGS.computeIfAbsent(baseClass, newConfiguration());
	}

	private static Function<? super Class<?>, ? extends Configuration> newConfiguration() {
		return baseClass -> {
			Configuration configuration = new Configuration(Configuration.VERSION_2_3_23);
			configuration.setClassForTemplateLoading(baseClass, "/");
			// Stops FreeMarker from first trying locale-suffixed names such as orders_en_US.sql.
			configuration.setLocalizedLookup(false);
			return configuration;
		};
	}

	private static Map<String, Object> safeMap(Map<String, Object> parameters) {
		return ObjectUtils.defaultIfNull(parameters, new HashMap<>(1));
	}

}
