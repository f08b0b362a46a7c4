// Plugin list that cordova.js loads: the app's only plugin (IfcaPlugins) has no JS module.
cordova.define('cordova/plugin_list', function(require, exports, module) {
    module.exports = [];
    module.exports.metadata = {};
});
