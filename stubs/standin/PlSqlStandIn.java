package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

/**
 * Stand-in do motor PL/SQL do servidor Oracle, que não roda aqui (não é o Oracle).
 * 
 * Executa os blocos anônimos escritos pelo DbExecutor: os valores passados por posição vão para os
 * marcadores :NOME na ordem em que aparecem no bloco, "V_X := :X" os atribui, "PROC(ARG => V_X, ...)"
 * chama a procedure Java registrada sob esse nome (PKG.PROC também) e ":SAIDA := V_SAIDA" devolve as
 * saídas em getObject(indice). Como o Oracle, recusa VARCHAR2 declarado sem tamanho (PLS-00215).
 * Só implementa os membros que Call e JdbcTemplate.call usam.
 */
public class PlSqlStandIn {

	/** Procedure registrada: lê os argumentos nomeados e coloca as saídas no mesmo mapa. */
	public interface Procedure {
		void executa(Map<String, Object> argumentos) throws SQLException;
	}

	private static final Pattern MARCADOR = Pattern.compile("(?<![:\\w]):(\\w+)");
	private static final Pattern ATRIBUICAO = Pattern.compile("(:?\\w+)\\s*:=\\s*(:?\\w+)");
	private static final Pattern CHAMADA = Pattern.compile("([\\w.]+)\\s*\\((.*)\\)", Pattern.DOTALL);
	private static final Pattern VARCHAR2_SEM_TAMANHO = Pattern.compile("VARCHAR2\\s*;");
	private static final Pattern ARGUMENTO = Pattern.compile("(\\w+)\\s*=>\\s*(\\w+)");

	private final Map<String, Procedure> procedures = new HashMap<>();

	public PlSqlStandIn registra(String nome, Procedure procedure) {
		procedures.put(nome.toUpperCase(), procedure);
		return this;
	}

	public DataSource dataSource() {
		Connection conexao = proxy(Connection.class,
				(p, metodo, args) -> "prepareCall".equals(metodo.getName()) ? chamada((String) args[0]) : null);
		return proxy(DataSource.class, (p, metodo, args) -> "getConnection".equals(metodo.getName()) ? conexao : null);
	}

	private CallableStatement chamada(String bloco) {
		Map<Integer, Object> valores = new HashMap<>();
		return proxy(CallableStatement.class, (p, metodo, args) -> {
			switch (metodo.getName()) {
			case "setString":
			case "setDate":
			case "setInt":
			case "setLong":
			case "setBigDecimal":
				valores.put((Integer) args[0], args[1]);
				return null;
			case "execute":
				executa(bloco, valores);
				return false;
			case "getUpdateCount":
				return -1;
			case "getObject":
				// Returns any value set or assigned at that index, unlike JDBC, which reads only
				// registered OUT parameters.
				return valores.get(args[0]);
			default:
				return null;
			}
		});
	}

	private void executa(String bloco, Map<Integer, Object> valores) throws SQLException {
		if (VARCHAR2_SEM_TAMANHO.matcher(bloco).find()) {
			throw new SQLException("PLS-00215: o tamanho de VARCHAR2 deve estar entre 1 e 32767", "65000");
		}
		List<String> marcadores = new ArrayList<>();
		for (Matcher marcador = MARCADOR.matcher(bloco); marcador.find();) {
			marcadores.add(marcador.group(1));
		}
		Map<String, Object> variaveis = new HashMap<>();
		String corpo = bloco.substring(bloco.indexOf("\nBEGIN\n") + "\nBEGIN\n".length(), bloco.lastIndexOf("END"));
		for (String comando : corpo.trim().split("\\s*;\\s*")) {
			Matcher atribuicao = ATRIBUICAO.matcher(comando);
			Matcher chamada = CHAMADA.matcher(comando);
			if (atribuicao.matches()) {
				String origem = atribuicao.group(2);
				Object valor = origem.startsWith(":") ? valores.get(marcadores.indexOf(origem.substring(1)) + 1)
						: variaveis.get(origem);
				String destino = atribuicao.group(1);
				if (destino.startsWith(":")) {
					valores.put(marcadores.indexOf(destino.substring(1)) + 1, valor);
				} else {
					variaveis.put(destino, valor);
				}
			} else if (chamada.matches()) {
				chama(chamada.group(1), chamada.group(2), variaveis);
			}
			// "commit" e comandos vazios: nada a fazer
		}
	}

	private void chama(String nome, String argumentosTexto, Map<String, Object> variaveis) throws SQLException {
		Procedure procedure = procedures.get(nome.toUpperCase());
		if (procedure == null) {
			throw new SQLException("PLS-00201: o identificador '" + nome + "' deve ser declarado", "65000");
		}
		Map<String, String> ligacoes = new LinkedHashMap<>();
		Map<String, Object> argumentos = new LinkedHashMap<>();
		for (Matcher argumento = ARGUMENTO.matcher(argumentosTexto); argumento.find();) {
			String variavel = argumento.group(2);
			if (!"null".equalsIgnoreCase(variavel)) {
				ligacoes.put(argumento.group(1), variavel);
			}
			argumentos.put(argumento.group(1), variaveis.get(variavel));
		}
		procedure.executa(argumentos);
		ligacoes.forEach((argumento, variavel) -> variaveis.put(variavel, argumentos.get(argumento)));
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> tipo, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(PlSqlStandIn.class.getClassLoader(), new Class<?>[] { tipo },
				(p, metodo, args) -> metodo.getDeclaringClass() == Object.class ? metodo.invoke(handler, args)
						: handler.invoke(p, metodo, args));
	}
}
