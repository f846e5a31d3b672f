window.bundledScriptLoaded = true;
