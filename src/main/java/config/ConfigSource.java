package config;

/**
 * The configuration source that providers.DependencyHolder holds and ConfigProvider hands out.
 */
public interface ConfigSource {
}
